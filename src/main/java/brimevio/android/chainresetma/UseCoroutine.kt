/*
 * Logs the order in which nested coroutine steps run. A coroutine on the Default dispatcher blocks
 * its worker thread with runBlocking, waits one second, and switches to the Main dispatcher for
 * one log line. It then sleeps another second and returns. The outer "開始" and "終了" lines log
 * straight away, because launch does not wait.
 */
package brimevio.android.chainresetma

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class UseCoroutine() {

    /**
     * 入れ子のコルーチンの動作をログに出力する。
     */
    fun logNestedCoroutines() {
        val otherScope = CoroutineScope(Dispatchers.Default)
        DebugLog.d("開始")
        CoroutineScope(Dispatchers.Default).launch {
            DebugLog.d("開始一層")

            runBlocking {
                // コルーチンの処理の開始
                DebugLog.d("runBlocking 開始")

                delay(1000)

                // UIスレッドへ切り替え
                withContext(Dispatchers.Main) {
                    // ここでUI Threadの処理
                    DebugLog.d("開始 UI Thread")
                }

                // Unlike delay, Thread.sleep blocks the thread itself rather than suspending the
                // coroutine.
                Thread.sleep(1000)

                // スコープの終了
                otherScope.cancel()
                DebugLog.d("runBlocking 終了")
            } // end of runBlocking

            DebugLog.d("終了一層")
        }
        DebugLog.d("終了")
    }
}
