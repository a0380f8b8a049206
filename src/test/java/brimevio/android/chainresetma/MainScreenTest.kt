/*
 * Covers a first start and a later start of the main screen. The first start shows the list
 * bundled in the assets, toasts its total and comeback counts, and backs the list up to Downloads.
 * A start with memory cleared reads the saved private list and makes no second backup. A further
 * test checks that no permission is asked for once all were granted.
 */
package brimevio.android.chainresetma

import android.Manifest
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    @Test
    fun firstStartShowsTheBundledListAndASecondStartReadsThePrivateOne() {
        val bundled = DataAccountList.parseSimpleListText(
            DataAccountList.loadAssetsTextFile(AppHost.app, "reset_marathon_accounts.txt"))
        // Entries more days old than the comeback limit; together with the total they make up the
        // toast text 総数(復帰) total(old)件.
        val old = bundled.count { it.calcPastDays(Date()) > ChainRules.DAYS_COMEBACK_LOGIN_BONUS }

        val main = AppHost.launch()
        val list = main.binding.lvList.adapter
        assertEquals(bundled.map { it.accountID }, (0 until list.count).map { (list.getItem(it) as DataAccount).accountID })
        assertEquals("総数(復帰) ${bundled.size}(${old})件", ShadowToast.getTextOfLatestToast())
        // The seeded list is backed up to Downloads once.
        assertEquals(DataAccountList.toTextFromList(), AppHost.Downloads.text("AccountList.dat"))

        DataAccountList.clearList()
        AppHost.launch()
        assertEquals(bundled.size, DataAccountList.count)
        assertEquals(1, AppHost.Downloads.entries.count { it.first == "AccountList.dat" })
    }

    @Test
    fun aStartAsksForNoPermissionOnceTheUserAcceptedEveryRequest() {
        val asked = shadowOf(AppHost.launch()).lastRequestedPermission.requestedPermissions
        // As on a phone, a runtime request never grants the overlay: that is the settings screen's.
        shadowOf(AppHost.app).grantPermissions(*(asked.toList() - Manifest.permission.SYSTEM_ALERT_WINDOW).toTypedArray())
        // Cleared so that the launch loads the list again, as a new process would.
        DataAccountList.clearList()
        assertNull(shadowOf(AppHost.launch()).lastRequestedPermission)
    }
}
