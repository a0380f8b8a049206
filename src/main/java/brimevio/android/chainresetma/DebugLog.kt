/*
 * Sends debug, error and verbose messages to Logcat, all under TAG, so one filter catches them.
 */
package brimevio.android.chainresetma

import android.util.Log

/**
 * android.util.Log を固定タグで呼ぶラッパー
 */
object DebugLog {
    private const val TAG = "ChainResetMa"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun v(msg: String) {
        Log.v(TAG, msg)
    }
}
