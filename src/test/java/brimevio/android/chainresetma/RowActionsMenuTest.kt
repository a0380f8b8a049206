/*
 * Drives the per-row chooser and several toolbar menus of the main screen through AppHost,
 * checking the clipboard, toasts, dialogs, started intents and what outlasts a restart. A row
 * action is a click on the row followed by picking a chooser entry by its index; in these tests 1
 * copies the account ID, 2 edits the memo and 3 deletes after a confirm dialog. restart() empties
 * the in-memory list before launching, so whatever it then shows was read back from storage.
 */
package brimevio.android.chainresetma

import android.app.AppOpsManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RowActionsMenuTest {
    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    /**
     * Idles between the click and the pick so that the chooser is showing before an entry is
     * picked.
     */
    private fun tapRow(main: MainActivity, position: Int, action: Int) {
        main.binding.lvList.performItemClick(null, position, 0)
        AppHost.idle()
        AppHost.pick(action)
    }

    private fun ids() = DataAccountList.items.map { it.accountID }

    private fun restart(): MainActivity {
        DataAccountList.clearList()
        return AppHost.launch()
    }

    @Test
    fun rowActionsCopyEditAndDelete() {
        var main = AppHost.launch()
        val first = DataAccountList.getItem(0)
        // Copying the ID also shows it as the current account with an HH:MM time, as the regex
        // checks.
        tapRow(main, 0, 1)
        val clipboard = AppHost.app.getSystemService(ClipboardManager::class.java)
        assertEquals(first.accountID, clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(main.binding.tvCurrent.text.matches(Regex("Current: ${first.accountID} \\(\\d\\d:\\d\\d\\)")))
        assertEquals("「${first.accountID}」to Clipboard", ShadowToast.getTextOfLatestToast())

        // The edit action first puts DataStore.comment on the clipboard and then asks for the
        // memo; the new text shows up in a freshly made row view.
        tapRow(main, 0, 2)
        assertEquals(DataStore.comment, clipboard.primaryClip!!.getItemAt(0).text)
        AppHost.enterInput("edited memo")
        val row = main.binding.lvList.adapter.getView(0, null, main.binding.lvList)
        assertEquals("edited memo", row.findViewById<TextView>(R.id.tvInfo).text)

        val second = DataAccountList.getItem(1).accountID
        // The negative button keeps the account; on the second try the dialog names the ID and its
        // positive button removes it, and the adapter count follows the list count.
        tapRow(main, 1, 3)
        AppHost.tapDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(second in ids())
        tapRow(main, 1, 3)
        assertTrue(AppHost.dialogText().contains(second))
        AppHost.tapDialog()
        assertFalse(second in ids())
        assertEquals(DataAccountList.count, main.binding.lvList.adapter.count)

        // After going back and restarting, the edited memo and the deletion are both still there.
        AppHost.back(main)
        main = restart()
        assertEquals("edited memo", DataAccountList.findItemFromID(first.accountID)!!.memo)
        assertFalse(second in ids())
    }

    @Test
    fun commentAboutAndExport() {
        var main = AppHost.launch()
        AppHost.menu(main, R.id.action_comment)
        // A plain colon becomes the full-width ：; an empty input leaves the comment as it was, and
        // the comment outlasts a restart.
        AppHost.enterInput("a:b")
        assertEquals("a：b", main.binding.tvAppTitle.text)
        AppHost.menu(main, R.id.action_comment)
        AppHost.enterInput("")
        assertEquals("a：b", DataStore.comment)
        main = restart()
        assertEquals("a：b", main.binding.tvAppTitle.text)

        AppHost.menu(main, R.id.menu_about)
        assertEquals("ChainResetMa\n\n総数(復帰) ${DataAccountList.count}(${DataStore.countComebackAccount})件", AppHost.dialogText())

        // Confirming the export writes the current list text to Downloads under both names checked
        // below.
        AppHost.menu(main, R.id.menu_export)
        AppHost.tapDialog()
        assertEquals(DataAccountList.toTextFromList(), AppHost.Downloads.text("AccountList"))
        assertEquals(DataAccountList.toTextFromList(), AppHost.Downloads.text("reset_marathon_accounts"))
        // A second export after a change replaces the file that is read back by its name.
        tapRow(main, 0, 3)
        AppHost.tapDialog()
        AppHost.menu(main, R.id.menu_export)
        AppHost.tapDialog()
        assertEquals(DataAccountList.toTextFromList(), MediaStoreIO.readTextFileFromExternalStorage(AppHost.app, "AccountList"))
    }

    @Test
    fun presentLinkAndGameLaunch() {
        val main = AppHost.launch()
        // The link set here is what call-link opens; the text typed at its prompt does not change
        // the URI.
        AppHost.menu(main, R.id.action_link)
        AppHost.enterInput("https://example.test/present?serial=1")
        AppHost.menu(main, R.id.menu_call_link)
        AppHost.enterInput("anything")
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.test/present?serial=1", view.dataString)

        val appOps = shadowOf(AppHost.app.getSystemService(AppOpsManager::class.java))
        // With usage access set to ignored, launching the game sends the user to the usage access
        // settings.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppHost.app.packageName, AppOpsManager.MODE_IGNORED)
        AppHost.menu(main, R.id.menu_launch_app)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).nextStartedActivity.action)

        val game = ComponentName("com.sega.chainchronicle", "com.sega.chainchronicle.Main")
        val packages = shadowOf(AppHost.app.packageManager)
        // Registers a launcher activity for the game package; once usage access is allowed,
        // launching starts that component.
        packages.addActivityIfNotPresent(game)
        packages.addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), AppHost.app.packageName, AppOpsManager.MODE_ALLOWED)
        AppHost.menu(main, R.id.menu_launch_app)
        assertEquals(game, shadowOf(main).nextStartedActivity.component)
    }
}
