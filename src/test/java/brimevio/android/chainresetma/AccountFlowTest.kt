/*
 * Robolectric tests that drive the app through its screens as a user would, each starting from
 * fresh process state. One adds accounts, then checks the list, the progress line, the report that
 * back writes to Downloads, and the reload from storage. The other long-presses an old account to
 * run the flow screen, checks its report check and the updated account, then covers the confirm
 * dialogs for a young account and for a cancel after launch.
 */
package brimevio.android.chainresetma

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    /**
     * One add round trip: the fab starts AddActivity for a result, get-ID fills the ID from the
     * report, and OK either finishes, when the result is handed back to main, or stays open on an
     * empty ID.
     */
    private fun add(main: MainActivity, report: String): AddActivity {
        main.binding.fab.performClick()
        val (request, add) = AppHost.startedForResult(main, AddActivity::class.java)
        add.findViewById<EditText>(R.id.etMemo).setText(report)
        add.findViewById<Button>(R.id.btnGetID).performClick()
        add.findViewById<Button>(R.id.btnOK).performClick()
        if (add.isFinishing) AppHost.returnResult(main, request, add)
        return add
    }

    private fun rowOf(main: MainActivity, id: String) =
        DataAccountList.items.indexOfFirst { it.accountID == id }.also { assertTrue(it >= 0) }

    /** Holds a finger on the row past the long-press time, then lifts it. */
    private fun longPress(main: MainActivity, position: Int) {
        val list = main.binding.lvList
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible one.
        val row = list.getChildAt(position - list.firstVisiblePosition)
        val (x, y) = row.width / 2f to row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advancing the main looper by twice the long-press timeout lets the pending long-press
        // fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        AppHost.idle()
    }

    @Test
    fun addingAccountsCountsRunsAndBackWritesTheReport() {
        val main = AppHost.launch()
        val refused = add(main, "no id here")
        assertFalse(refused.isFinishing)
        assertEquals("引き継ぎIDが空です", ShadowToast.getTextOfLatestToast())

        add(main, "12:00(月) 新世界フェス： SSR2、アリス\n引き継ぎID： AAA111\n")
        add(main, "12:05(月) 新世界フェス：\n引き継ぎID： BBB222")
        val added = DataAccountList.items.filter { it.accountID == "AAA111" || it.accountID == "BBB222" }
        assertEquals(2, added.size)
        // The second report had nothing after the colon, and its stored first line comes back with
        // 無し added.
        assertEquals("12:05(月) 新世界フェス： 無し", added[1].memo.lines()[0])
        val progress = main.binding.tvCurrent.text.toString()
        // 3 of 22 is 0.13636…, shown to two places as 13.64%.
        assertTrue(progress, progress.contains("実施 2回／") && progress.endsWith("排出率 13.64%(3／22)"))

        AppHost.back(main)
        assertTrue(main.isFinishing)
        // Back wrote exactly one Downloads entry named by twelve digits followed by _report.
        val report = AppHost.Downloads.entries.single { it.first.matches(Regex("\\d{12}_report")) }.second.readLines()
        assertTrue(report[0], report[0].matches(Regex(".+ ～ .+ ｜ 2 件 ｜ 新世界フェス： 無し、アリス、リディア")))
        assertEquals(listOf("12:00(月) 新世界フェス： SSR2、アリス", "12:05(月) 新世界フェス： 無し"), report.subList(1, 3))
        assertEquals("統計｜ 3SSR ／ 22回 ｜ 排出率 13.64% ｜", report[3])

        // Clearing memory and launching again shows that the two accounts come back unchanged from
        // saved storage.
        DataAccountList.clearList()
        AppHost.launch()
        assertEquals(added, DataAccountList.items.filter { it.accountID == "AAA111" || it.accountID == "BBB222" })
    }

    @Test
    fun longPressRunsTheComebackFlowAndOkChecksTheReport() {
        val main = AppHost.launch()
        // An account past the comeback-bonus day count makes the long press open the flow without
        // asking first.
        val old = DataAccountList.items.first { it.calcPastDays(Date()) > ChainRules.DAYS_COMEBACK_LOGIN_BONUS }
        longPress(main, rowOf(main, old.accountID))
        // The long press is the whole gesture: the row's tap actions do not open as well.
        assertNull(AppHost.latestDialog())
        val (request, flow) = AppHost.startedForResult(main, FlowActivity::class.java)
        assertEquals(old.accountID, request.getStringExtra("AccountID"))

        flow.findViewById<Button>(R.id.btnLaunchApp).performClick()
        val memo = flow.findViewById<EditText>(R.id.etMemo)
        // A line holding both 無し and SSR is refused: OK keeps the flow open and shows the mismatch
        // toast.
        memo.setText("15:00(火) 新世界フェス： 無し SSR")
        flow.findViewById<Button>(R.id.btnOK).performClick()
        assertFalse(flow.isFinishing)
        assertEquals("ガチャ結果レポートに矛盾が存在します", ShadowToast.getTextOfLatestToast())

        memo.setText("15:00(火) 新世界フェス： 無し\nランク12")
        flow.findViewById<Button>(R.id.btnOK).performClick()
        AppHost.returnResult(main, request, flow)
        val updated = DataAccountList.findItemFromID(old.accountID)!!
        assertEquals("15:00(火) 新世界フェス： 無し\nランク12", updated.memo)
        // Zero past days shows that OK stamped the account with the current time.
        assertEquals(0, updated.calcPastDays(Date()))
        assertTrue(main.binding.tvCurrent.text.contains("実施 1回"))

        // The account is now young: the flow asks first.
        shadowOf(main).clearNextStartedActivities()
        longPress(main, rowOf(main, old.accountID))
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        AppHost.tapDialog()
        val (_, again) = AppHost.startedForResult(main, FlowActivity::class.java)

        // Cancel after a launch asks before it discards.
        again.findViewById<Button>(R.id.btnLaunchApp).performClick()
        again.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(again.isFinishing)
        // The flow finishes only once the positive button is tapped.
        AppHost.tapDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(again.isFinishing)
    }
}
