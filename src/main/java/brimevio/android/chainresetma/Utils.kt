/*
 * Small helpers: copying plain text to the clipboard, showing a one-button message dialog, and
 * opening a URL in whichever app handles ACTION_VIEW.
 */
package brimevio.android.chainresetma

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

object Utils {
    fun setClipText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label; the new clip replaces any clip held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    fun showDialog(activity: Activity, title: String, text: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("OK", null)
            .show()
    }

    // プレゼントリンクを外部アプリで開く
    fun callPresentLink(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
