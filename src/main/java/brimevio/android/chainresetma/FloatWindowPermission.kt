/*
 * Checks whether the app may draw over other apps and, if not, opens the system settings screen
 * for this package. The activity's result callback must forward to
 * onActivityResultForOverlayPermission, which rechecks and logs a failure.
 */
package brimevio.android.chainresetma

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object FloatWindowPermission {
    private val OVERLAY_PERMISSION_REQ_CODE = 1010 // 任意の整数で良い

    @JvmStatic
    fun checkPermission(activity: Activity): Boolean {
        var ret = true
        // 他のアプリの上に表示するための権限を取得する
        if (!Settings.canDrawOverlays(activity)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName))
            activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
            // False means the request was only launched; whether it was granted is known later, in
            // the result callback.
            ret = false
        }
        return ret
    }

    @JvmStatic
    fun onActivityResultForOverlayPermission(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(activity)) {
                DebugLog.d("Overlay Window 権限取得に失敗")
            }
        }
    }
}
