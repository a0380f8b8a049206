/*
 * Checks the settings screen and the list sync over a shared-document link, using a temporary
 * file's URI as the link. openSettings builds SettingsActivity from the intent that the menu
 * started and returns it with its preference fragment, and click() calls a preference's listener
 * directly, then idles. The sync test walks through the failure toasts, then an older, a same-time
 * and a newer remote list, checking the dialog text, what gets written and what a restart keeps.
 */
package brimevio.android.chainresetma

import android.app.Activity
import android.net.Uri
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {
    @Before
    fun setUp() {
        AppHost.freshProcess()
    }

    private fun openSettings(main: MainActivity): Pair<SettingsActivity, PreferenceFragmentCompat> {
        AppHost.menu(main, R.id.action_settings)
        // Robolectric only records a started activity, so the settings activity is built from that
        // recorded intent.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppHost.idle()
        return settings to settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    private fun click(fragment: PreferenceFragmentCompat, key: String) {
        val preference = fragment.findPreference<Preference>(key)!!
        preference.onPreferenceClickListener!!.onPreferenceClick(preference)
        AppHost.idle()
    }

    private fun sync(main: MainActivity) = AppHost.menu(main, R.id.menu_synclist)

    @Test
    fun settingsSetTheLinkImportAndReturnOk() {
        val main = AppHost.launch()
        val (settings, fragment) = openSettings(main)
        // Setting the preference's text stores the link in DataStore.
        fragment.findPreference<EditTextPreference>("gdrive_list")!!.text = "file:///tmp/list.txt"
        assertEquals("file:///tmp/list.txt", DataStore.gDriveLinkAccountList)

        click(fragment, "dialog_show")
        assertEquals("動作確認できましたか？", AppHost.dialogText())
        AppHost.tapDialog()

        val before = DataAccountList.items.map { it.accountID }.toSet()
        // Import adds the two IDs and leaves the list sorted newest first; a second import adds
        // nothing and shows no toast.
        click(fragment, "list_import")
        AppHost.tapDialog()
        assertEquals("リスト追加しました(2(3)件)", ShadowToast.getTextOfLatestToast())
        assertEquals(before + setOf("XE8RP3VA", "NC5WQ9GJ"), DataAccountList.items.map { it.accountID }.toSet())
        assertEquals(DataAccountList.items.sortedByDescending { it.datetime }, DataAccountList.items)
        ShadowToast.reset()
        click(fragment, "list_import")
        AppHost.tapDialog()
        assertEquals(before.size + 2, DataAccountList.count)
        assertEquals(0, ShadowToast.shownToastCount())

        // Home finishes the screen with RESULT_OK.
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
    }

    @Test
    fun syncWithTheSharedDocumentLink() {
        val main = AppHost.launch()
        sync(main)
        assertEquals("GDrive共有リンクが空です！", ShadowToast.getTextOfLatestToast())

        val remote = File.createTempFile("shared", ".txt")
        // An empty file at the link fails as not fetched; two blank lines are fetched but give no
        // list.
        DataStore.gDriveLinkAccountList = Uri.fromFile(remote).toString()
        sync(main)
        assertEquals("共有テキスト取得失敗！権限確認 query", ShadowToast.getTextOfLatestToast())
        remote.writeText("\n\n")
        sync(main)
        assertEquals("共有テキストのリスト展開失敗！", ShadowToast.getTextOfLatestToast())

        // An older remote list, longer than the local one: "はい" puts the local list text in its place.
        remote.writeText("OLD00001\n2020-01-01 00:00:00\n${"memo\n".repeat(500)}\n")
        sync(main)
        assertTrue(AppHost.dialogText().startsWith("ローカルが最新です。"))
        AppHost.tapDialog()
        // Accepting writes the local list's text over the remote file.
        assertEquals(DataAccountList.toTextFromList(), remote.readText())

        sync(main)
        // A sync right afterwards reports no change, since both sides now have the same last
        // modified time.
        assertEquals("最終更新日時が同じで更新無し", ShadowToast.getTextOfLatestToast())
        // writeTo replaces the file's content, as reading back exactly the two bytes shows.
        GDriveProvider.writeTo(AppHost.app, Uri.fromFile(remote), byteArrayOf(1, 2))
        assertEquals(listOf<Byte>(1, 2), remote.readBytes().toList())

        // A newer remote list: "はい" puts it in place of the local one, and a restart keeps it.
        remote.writeText("NEW00001\n2099-01-01 00:00:00\nnew memo\n\nNEW00002\n2098-01-01 00:00:00\n\n")
        sync(main)
        assertTrue(AppHost.dialogText().startsWith("リモートが最新です。"))
        AppHost.tapDialog()
        // The newer list is shown by date, newest first, and clearing memory and relaunching reads
        // the same IDs back.
        val shown = (0 until main.binding.lvList.adapter.count).map { (main.binding.lvList.adapter.getItem(it) as DataAccount).accountID }
        assertEquals(listOf("NEW00001", "NEW00002"), shown)
        DataAccountList.clearList()
        AppHost.launch()
        assertEquals(setOf("NEW00001", "NEW00002"), DataAccountList.items.map { it.accountID }.toSet())
    }
}
