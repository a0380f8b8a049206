package brimevio.android.chainresetma

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

object FloatWindowUtils {
    /**
     * Stops the float window service when it runs, else starts it once overlay permission is
     * granted. Without the permission only the overlay settings open.
     */
    fun toggleShowWindow(activity: Activity) {
        val intent = Intent(activity, FloatWindowService::class.java)
        if (isServiceWorking(activity)) {
            activity.stopService(intent)
        } else if (FloatWindowPermission.checkPermission(activity)) {
            activity.startService(intent)
        }
    }

    fun isServiceWorking(context: Context): Boolean {
        // Only this app's own services are listed, so the class name is enough.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == FloatWindowService::class.java.name }
    }
}
