/*
 * Checks a fixed list of runtime permissions against an activity and, at the first one that is
 * missing, asks the system for the whole list at once. actionPermissionsResult turns the request
 * code, names and grant codes of a result into one yes/no. The shared request code ties the two
 * halves together, because actionPermissionsResult reports success only for the code that
 * checkPermissions sent. The two isPermissionGranted overloads test a single permission, one
 * through the Activity and one through ContextCompat for any Context.
 */
package brimevio.android.chainresetma

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * 指定した権限を要求して、その結果を引き返すユティリテ。
 */
class PermissionManager {
    companion object {
        private val TAG = PermissionManager::class.java.simpleName
        /**
         * Every entry is requested together whenever any one of them is missing, so adding a
         * permission here widens each request.
         */
        private val permNames = arrayOf(
            //-- アプリ覆うレイヤーは実行時に要求できず、FloatWindowPermission が設定画面で求める
            //-- Foreground Service
            Manifest.permission.FOREGROUND_SERVICE,
            //-- 画面書き込みなど.
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * Request code passed to requestPermissions; actionPermissionsResult returns true only
         * when it gets this same value back.
         */
        private const val MY_PERMISSIONS_REQUEST = 12

        /**
         * 権限チェックしてアプリ権限がNGの時のみ許可を申請する。
         */
        fun checkPermissions(activity: Activity): Boolean {
            for (perm in permNames) {
                if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    activity.shouldShowRequestPermissionRationale(perm)
                    // 許可の確認後に onRequestPermissionsResult() が呼ばれます.
                    activity.requestPermissions(permNames, MY_PERMISSIONS_REQUEST)
                    // false means a request is now pending, not that it was refused; the real
                    // answer comes later through the permission result callback.
                    return false
                }
            }
            return true
        }

        fun actionPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ): Boolean {
            val result: Boolean = when (requestCode) {
                MY_PERMISSIONS_REQUEST -> {
                    val count: Int = grantResults.size
                    DebugLog.d("actionPermissionsResult count:$count")
                    // The return inside this inline lambda leaves actionPermissionsResult itself,
                    // so the first denied entry gives false at once; an empty grantResults array
                    // skips the loop and gives true.
                    grantResults.forEachIndexed { i, x ->
                        DebugLog.d("index: $i ${permissions[i]}")
                        if (x != PackageManager.PERMISSION_GRANTED) {
                            DebugLog.d("Denied")
                            return false
                        }
                    }
                    true
                }
                else -> false
            }
            return result
        }


        fun isPermissionGranted(activity: Activity, permName: String?): Boolean {
            return when (activity.checkSelfPermission(permName!!)) {
                PackageManager.PERMISSION_GRANTED -> true
                else -> false
            }
        }


        fun isPermissionGranted(context: Context, permName: String): Boolean {
            return when (ContextCompat.checkSelfPermission(context, permName)) {
                PackageManager.PERMISSION_GRANTED -> true
                else -> false
            }
        }
    }
}
