/*
 * Two suspend blocks move the account list between the app and Dropbox through PrivateStore under
 * DataAccountList.FILE_NAME. When syncFile calls back, the sync block parses the local copy and
 * has the UI thread replace, save and redraw the list. The upload block writes a snapshot as JSON
 * and uploads it.
 */
package brimevio.android.chainresetma

import android.content.Context
import com.ralvolin.hiro.android.dropboxstore.PrivateStore
import kotlinx.coroutines.CoroutineScope

/**
 * 起動時：Dropbox と AccountList.json を同期し、Dropbox 側が新しければリストに読み込む。
 * 失敗（サーバ無し、トークン拒否）はログのみで、アプリはそのまま動く。
 */
class SyncDropboxAccountListBlock(
    private val context: Context,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            PrivateStore.syncFile(context, DataAccountList.FILE_NAME) { message ->
                DebugLog.d("Dropbox ダウンロード $message")
                val list = DataAccountList.loadJSON(PrivateStore.toLocalPath(context, DataAccountList.FILE_NAME))
                // Replacing items and redrawing the ListView go through runOnUiThread because
                // views may only be touched on the main thread.
                activity.runOnUiThread {
                    DataAccountList.items = list
                    DataAccountList.savePrivate(context)
                    activity.showListView()
                }
            }
        } catch (e: Exception) {
            DebugLog.e("Dropbox 同期失敗: ${e.message}")
        }
    }
}

/**
 * 終了時：リストを AccountList.json に書き出して Dropbox へアップロードする。
 */
class UploadDropboxAccountListBlock(private val context: Context) : suspend (CoroutineScope) -> Unit {
    /**
     * Copied when the block is built, so the upload sends the list as it stood then even if items
     * changes before invoke runs.
     */
    private val items = DataAccountList.items.toList()

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            DataAccountList.saveJSON(PrivateStore.toLocalPath(context, DataAccountList.FILE_NAME), items)
            PrivateStore.uploadFile(context, DataAccountList.FILE_NAME)
        } catch (e: Exception) {
            DebugLog.e("Dropbox アップロード失敗: ${e.message}")
        }
    }
}
