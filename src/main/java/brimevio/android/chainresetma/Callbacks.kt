/*
 * Function objects that capture an account item, or a downloaded list, together with MainActivity
 * so a dialog or download step can run them later; each changes DataAccountList or one of its
 * items and then calls showListView() so the screen shows it.
 */
package brimevio.android.chainresetma

import android.widget.Toast

// 行のメモ編集確定時：メモを更新してリストを再表示
class MemoEditCallback(private val item: DataAccount, private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        item.memo = text
        activity.showListView()
    }
}

// 行の削除確認「はい」：リストから削除して再表示
class DeleteConfirmCallback(private val item: DataAccount, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        DataAccountList.removeItem(item)
        activity.showListView()
    }
}

// リモートが最新：ローカルリストを置き換えて保存、再表示
class RemoteDownloadCallback(private val remoteList: List<DataAccount>, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Replaces the whole list and saves it at once, whereas the memo and delete callbacks only
        // redraw.
        DataAccountList.items = remoteList
        DataAccountList.savePrivate(activity.applicationContext)
        activity.showListView()
        Toast.makeText(activity, "リストをダウンロード更新しました", Toast.LENGTH_SHORT).show()
    }
}
