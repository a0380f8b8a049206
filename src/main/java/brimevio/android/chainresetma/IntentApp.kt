/*
 * Starts another app by package name, but only after confirming that the usage-stats app-op is
 * granted. Otherwise it opens the usage access settings screen and returns without launching. A
 * failure to start shows a toast and is logged.
 */
package brimevio.android.chainresetma

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.widget.Toast

object IntentApp {

    private fun checkReadStatsPermission(context: Context): Boolean {
        DebugLog.d("checkReadStatsPermission")
        var granted = false
        val aom = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = aom.checkOp( AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(), context.getPackageName())
        DebugLog.d("checkReadStatsPermission "+mode.toString())
        // MODE_DEFAULT means the app-op defers to the normal permission, so the manifest grant is
        // checked; any other mode counts only if it is MODE_ALLOWED.
        if( mode == AppOpsManager.MODE_DEFAULT ) {
            if( context.checkPermission( android.Manifest.permission.PACKAGE_USAGE_STATS,
                    android.os.Process.myPid(), android.os.Process.myUid())
                == PERMISSION_GRANTED ) {
                granted = true
            }
        } else {
            if( mode== AppOpsManager.MODE_ALLOWED ) {
                granted = true
            }
        }
        return granted
    }

    fun launchApplication( context: Context, packName: String) {
        DebugLog.d("launchApplication")
        if( checkReadStatsPermission(context) == false ) {
            DebugLog.d("request permission")
            // No launch follows here; the user must grant access and press the button again.
            context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
        } else {
            DebugLog.d( "launchApplication-1 "+packName)
            try {
                val intent = context.packageManager.getLaunchIntentForPackage( packName )
                    ?: return
                DebugLog.d( "launchApplication-2")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                // This assignment replaces any flags already on the launch intent; NEW_TASK is
                // required when the context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                DebugLog.d( "launchApplication-end")
            } catch ( ex: Exception ){
                Toast.makeText(
                    context, "アプリ起動失敗 "+packName,
                    Toast.LENGTH_LONG).show()
                DebugLog.d("startActivity exception "+ex.message)
                ex.printStackTrace()
            }
        }
    }
}
