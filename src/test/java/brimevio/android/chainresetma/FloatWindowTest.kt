/*
 * Checks the float window menu item end to end: with overlay permission it starts a service that
 * shows a draggable box and a notification, both carrying DataStore.comment, and a second tap
 * stops it and removes both. overlays() reads the windows held by the shadow window manager, and
 * icon() rebuilds the toolbar menu so that its toggle icon shows the current state. The dragged
 * position is stored and comes back on the next start; without the permission the menu opens the
 * overlay settings screen instead.
 */
package brimevio.android.chainresetma

import android.app.NotificationManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    /**
     * Keeps only TYPE_APPLICATION_OVERLAY windows, so the activity's own windows don't count.
     */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(AppHost.app.getSystemService(WindowManager::class.java)).views
            .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    private fun icon(main: MainActivity): Any? {
        main.invalidateOptionsMenu()
        AppHost.idle()
        return (main.binding.toolbar.menu.findItem(R.id.menu_floatwindow).icon as IconicsDrawable).icon
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun menuTogglesTheFloatingWindow() {
        // The stored position is 40,60, but X in memory is then set to 2 without saving, so a box
        // at 40 below shows that the position was read back from storage.
        FloatWindowData.positionPortX = 40
        FloatWindowData.positionPortY = 60
        FloatWindowData.saveDatas(AppHost.app)
        FloatWindowData.positionPortX = 2
        ShadowSettings.setCanDrawOverlays(true)
        val main = AppHost.launch()
        val notifications = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))

        AppHost.menu(main, R.id.menu_floatwindow)
        var service = AppHost.runStartedService(main)
        val box = overlays().single()
        assertEquals(DataStore.comment, box.findViewById<TextView>(R.id.tvMemo).text)
        val params = box.layoutParams as WindowManager.LayoutParams
        assertEquals(40 to 60, params.x to params.y)
        val notification = notifications.allNotifications.single()
        assertEquals(DataStore.comment, notification.extras.getString("android.text"))
        assertNotNull(AppHost.app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        assertEquals(FontAwesome.Icon.faw_toggle_on, icon(main))

        // Dragging from 10,10 to 60,30 moves the box by 50 and 20: 40+50 = 90 and 60+20 = 80.
        touch(box, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(box, MotionEvent.ACTION_MOVE, 60f, 30f)
        touch(box, MotionEvent.ACTION_UP, 60f, 30f)
        assertEquals(90 to 80, params.x to params.y)

        AppHost.menu(main, R.id.menu_floatwindow)
        AppHost.stopStoppedService(main, service)
        assertTrue(overlays().isEmpty())
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals(FontAwesome.Icon.faw_toggle_off, icon(main))

        // The position was saved: a restarted service puts the box where it was left.
        FloatWindowData.loadDatas(AppHost.app)
        // Getting 90,80 after loadDatas shows that the dragged position was written to storage,
        // not only kept in memory.
        AppHost.menu(main, R.id.menu_floatwindow)
        service = AppHost.runStartedService(main)
        val moved = overlays().single().layoutParams as WindowManager.LayoutParams
        assertEquals(90 to 80, moved.x to moved.y)
        AppHost.menu(main, R.id.menu_floatwindow)
        AppHost.stopStoppedService(main, service)

        // Without overlay permission the tap opens the overlay settings screen and starts no
        // service.
        ShadowSettings.setCanDrawOverlays(false)
        AppHost.menu(main, R.id.menu_floatwindow)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedService)
    }
}
