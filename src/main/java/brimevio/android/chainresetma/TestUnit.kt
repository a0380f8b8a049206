/*
 * Runs two checks in turn: GDriveProvider's test action, then nested-coroutine logging.
 */
package brimevio.android.chainresetma

import android.content.Context

/**
 * 動作確認用のテストアクションをまとめて実行する
 */
object TestUnit {
    fun testAction(context: Context) {
        GDriveProvider.testAction(context)
        UseCoroutine().logNestedCoroutines()
    }
}
