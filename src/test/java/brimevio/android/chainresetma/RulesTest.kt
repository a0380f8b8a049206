/*
 * Checks the app's rules with no screen involved. It covers the account list text format and its
 * round trip, replacement in the list and the updated flag, and SSR counting in gacha reports. It
 * also covers memo text fixes and ID extraction, day counts against the comeback limit, and which
 * permission results count as granted.
 */
package brimevio.android.chainresetma

import android.content.pm.PackageManager
import java.text.ParseException
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun listTextRoundTripsAndRejectsABlockWithoutDate() {
        // Each block is an ID line, a date line, then memo lines up to a blank line: B2's memo
        // keeps its trailing newline, A1's memo is empty, and ids count up from 0 in text order.
        val text = "B2\n2020-01-03 00:00:00\nline 1\nline 2\n\nA1\n2020-01-02 03:04:05\n\n"
        val list = DataAccountList.parseSimpleListText(text)
        assertEquals(listOf("B2" to "line 1\nline 2\n", "A1" to ""), list.map { it.accountID to it.memo })
        assertEquals(listOf(0, 1), list.map { it.id })
        // The text is written oldest first, and reads back to the same entries.
        val written = DataAccountList.extractSimpleListText(list)
        assertTrue(written.startsWith("A1\n2020-01-02 03:04:05\n"))
        // Ids are zeroed before comparing, because parsing the oldest-first text numbers A1 as 0
        // where it was 1.
        assertEquals(list.sortedBy { it.datetime }.map { it.copy(id = 0) }, DataAccountList.parseSimpleListText(written).map { it.copy(id = 0) })
        assertEquals(Date(0), DataAccountList.getLatestModified(emptyList()))
        try {
            DataAccountList.parseSimpleListText("A1\n")
            throw AssertionError("a block without its date line must not parse")
        } catch (expected: ParseException) {
        }
    }

    @Test
    fun setItemReplacesByIdAndChangesMarkTheListUpdated() {
        // Assigning the list directly leaves it not updated; setItem matches by accountID, so id 5
        // still replaces A1 in place, while a new accountID is appended.
        DataAccountList.items = listOf(DataAccount(0, "A1", "a", Date(day)), DataAccount(1, "B2", "b", Date(2 * day)))
        assertFalse(DataAccountList.isUpdated())
        DataAccountList.setItem(DataAccount(5, "A1", "new", Date(3 * day)))
        assertEquals(listOf("new", "b"), DataAccountList.items.map { it.memo })
        DataAccountList.setItem(DataAccount(6, "C3", "c", Date(5 * day)))
        assertEquals(3, DataAccountList.count)
        assertTrue(DataAccountList.isUpdated())
        // Sorting marks the list updated even right after the flag was cleared.
        DataAccountList.clrUpdated()
        DataAccountList.sortListDateDesc()
        assertTrue(DataAccountList.isUpdated())
    }

    @Test
    fun reportCountsSsrAndRate() {
        ListReport.clearList()
        assertEquals(0f, ListReport.calcHaisyutsuRitsu(0, ListReport.getGachaCount()))
        ListReport.addTextFirstLine("14:00(月) フェス： SSR2、SSR、無し、アリス、限定3\nignored")
        ListReport.addTextFirstLine("＠#20：SSR⑤、無し")
        ListReport.addTextFirstLine("no separator SSR9")
        ListReport.addTextFirstLine("\nempty first line")
        assertEquals(3, ListReport.items.size)
        // 8 in all; the line without a separator names SSR9, so it cannot have been counted.
        assertEquals(2 + 1 + 1 + 3 + 1, ListReport.countChainSSRHaisyutsu())
        assertEquals(33, ListReport.getGachaCount())
        assertEquals(8 * 100f / 33, ListReport.calcHaisyutsuRitsu(8, 33))
        ListReport.clearList()
    }

    @Test
    fun memoTextRules() {
        // Only the first line is changed: a lone 無 becomes 無し, and other results and an empty
        // first line stay as they are.
        assertEquals("12:00 フェス： 無し\nx", UtilsText.normalizeGachaResult("12:00 フェス： 無\nx"))
        assertEquals("12:00 フェス： アリス", UtilsText.normalizeGachaResult("12:00 フェス： アリス"))
        assertEquals("\nfirst line empty", UtilsText.normalizeGachaResult("\nfirst line empty"))
        // The ID is the rest of the line after 引き継ぎID：, with spaces kept, and empty text when
        // there is none.
        assertEquals(" ABC", FuncAccount.getIDFromMemoText("report\n引き継ぎID： ABC\nmore"))
        assertEquals("XYZ", FuncAccount.getIDFromMemoText("引き継ぎID：XYZ"))
        assertEquals("", FuncAccount.getIDFromMemoText("no id"))
    }

    @Test
    fun dayCountsAndComebackThreshold() {
        val now = Date()
        // 36 hours back counts as 2 days, and a time one day ahead still counts as 1.
        assertEquals(2, DataAccount(datetime = Date(now.time - 36 * 60 * 60 * 1000L)).calcPastDays(now))
        assertEquals(1, DataAccount(datetime = Date(now.time + day)).calcPastDays(now))
        val limit = ChainRules.DAYS_COMEBACK_LOGIN_BONUS
        // Ages of limit, limit+1 and 0 days: only the one past the limit counts as a comeback.
        val list = listOf(limit, limit + 1, 0).map { DataAccount(datetime = Date(now.time - it * day)) }
        assertEquals(1, FuncAccount.countComebackLoginBonusAccount(list))
    }

    @Test
    fun permissionResultNeedsEveryGrantOfItsRequest() {
        val names = arrayOf("a", "b")
        val granted = PackageManager.PERMISSION_GRANTED
        // Request code 12 with every result granted gives true; one denial or another request code
        // gives false.
        assertTrue(PermissionManager.actionPermissionsResult(12, names, intArrayOf(granted, granted)))
        assertFalse(PermissionManager.actionPermissionsResult(12, names, intArrayOf(granted, PackageManager.PERMISSION_DENIED)))
        assertFalse(PermissionManager.actionPermissionsResult(13, names, intArrayOf(granted, granted)))
    }
}
