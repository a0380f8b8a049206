/*
 * A started service that shows DataStore.comment in a small view over other apps and posts a
 * notification with the same text while it lives. The start position comes from FloatWindowData
 * for the current orientation. Dragging moves the view by the finger's travel, and lifting the
 * finger stores and saves the new point for that orientation. onDestroy removes the view and
 * cancels the notification.
 */
package brimevio.android.chainresetma

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

/**
 * 他アプリの上にコメントを表示するフロートウィンドウ。ドラッグで移動し、位置は向きごとに保存する。
 */
class FloatWindowService : Service() {
    private lateinit var windowManager: WindowManager
    private lateinit var floatView: View
    private lateinit var params: WindowManager.LayoutParams

    /**
     * Not bindable; it is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        floatView = LayoutInflater.from(this).inflate(R.layout.view_floatbox, null)
        floatView.findViewById<TextView>(R.id.tvMemo).text = DataStore.comment

        val position = FloatWindowData.getOverViewPosition(isPortrait())
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath while the overlay still
        // takes touches.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // Top-start gravity makes x and y offsets from the screen's top-left corner, so a stored
        // point maps straight onto params.
        params.gravity = Gravity.TOP or Gravity.START
        params.x = position.x
        params.y = position.y

        // Kept across events by the touch listener: where the finger went down in raw screen
        // coordinates and where the window stood at that moment.
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        floatView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = params.x
                    startY = params.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // New offset is start plus the finger's travel; e.g. window at (2, 2), finger
                    // down at (100, 300) and now at (130, 280) gives (32, -18).
                    params.x = startX + (event.rawX - downX).toInt()
                    params.y = startY + (event.rawY - downY).toInt()
                    windowManager.updateViewLayout(floatView, params)
                }
                MotionEvent.ACTION_UP -> {
                    FloatWindowData.setOverViewPosition(isPortrait(), Point(params.x, params.y))
                    FloatWindowData.saveDatas(applicationContext)
                }
            }
            // Consuming every event keeps MOVE and UP coming to this listener.
            true
        }
        windowManager.addView(floatView, params)
        WrapNotify.showNotifyMain(applicationContext, DataStore.comment)
    }

    override fun onDestroy() {
        windowManager.removeView(floatView)
        WrapNotify.cancelNotifyMain(applicationContext)
        super.onDestroy()
    }

    private fun isPortrait(): Boolean {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    }
}
