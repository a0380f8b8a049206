/*
 * Keeps app settings and counters as process-wide mutable state, persisting five settings to
 * default SharedPreferences and a DataDummy list to a private internal file. loadSetting and
 * saveSetting move the same keys in each direction, so a key added to one must be added to the
 * other. The list itself lives in DummyDataList and goes through DummyDataJSON; when loading
 * throws, the held list stays as it was.
 */
package brimevio.android.chainresetma

import android.content.Context

import androidx.preference.PreferenceManager

import java.util.Date

/**
 * SharedPref設定記録クラス
 */

object DataStore {
    /**
     * APP関連設定
     */
    @JvmField
    var PositionX = 0
    @JvmField
    var PositionY = 0

    var Password = "12345678"
    var presentLink = "com.sega.chronicle.fatom://?cid=prk_holymaiden&serial=SERIAL_PLACEHOLDER&lang=ja"
    var gDriveLinkAccountList = ""

    var comment = ""

    @JvmField
    var rootPath = ""
    var countWork = 0
    var countComebackAccount = 0


    var startTime: Date = Date()

    /**
     * Each value falls back to its current in-memory value when the key is absent, so calling this
     * before any save keeps the defaults.
     */
    fun loadSetting(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        PositionX = prefs.getInt("PositionX", PositionX)
        PositionY = prefs.getInt("PositionY", PositionY)
        comment = prefs.getString("Comment", comment) ?: "新世界フェス：無し、SSR123"
        presentLink = prefs.getString("PresentLink", presentLink) ?: presentLink
        gDriveLinkAccountList = prefs.getString("GDriveLinkAccountList", gDriveLinkAccountList) ?: gDriveLinkAccountList
    }

    /**
     * 設定をSharedPrefsに保存
     */
    fun saveSetting(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = prefs.edit()
        edit.putInt("PositionX", PositionX)
        edit.putInt("PositionY", PositionY)
        edit.putString("Comment", comment)
        edit.putString("PresentLink", presentLink)
        edit.putString("GDriveLinkAccountList", gDriveLinkAccountList)
        // commit writes to storage synchronously on the calling thread.
        edit.commit()
    }

    /**
     * SharedPrefsへコミットのみ行う
     */
    fun saveDynamicData(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val edit = prefs.edit()
        edit.commit()
    }

    /**
     * Clears rootPath and reports success every time.
     */
    fun initialize(): Boolean {
        rootPath = ""
        return true
    }

    /**
     * Restarts the work count and the timing origin; countComebackAccount is left as it is.
     */
    fun resetCounter() {
        countWork = 0
        startTime = Date()
    }

    /**
     * FileOnly
     */

    fun loadDataStore(context: Context) {
        try {
            val fis = context.openFileInput(FILE_INNER_LIST)
            val items = DummyDataJSON.loadListStream(fis)
            DummyDataList.items = items
        } catch (e: Exception) {
        }
    }

    fun saveDataStore(context: Context): Boolean {
        try {
            val fos = context.openFileOutput(FILE_INNER_LIST, Context.MODE_PRIVATE)
            // Returns what saveListStream reports; an exception while opening or writing ends in
            // false.
            return DummyDataJSON.saveListStream(fos, DummyDataList.items)
        } catch (e: Exception) {
        }
        return false
    }

    fun getDummyDataList(context: Context): List<DataDummy> {
        // The file is read only while DummyDataList.count is zero; otherwise the items already
        // held are returned unchanged.
        if (DummyDataList.count == 0) {
            try {
                val fis = context.openFileInput(FILE_INNER_LIST)
                val items = DummyDataJSON.loadListStream(fis)
                DummyDataList.items = items
            } catch (e: Exception) {
            }
        }
        return DummyDataList.items
    }

    /**
     * Internal file name shared by every load and save of the record list.
     */
    private const val FILE_INNER_LIST = "dummy.dat"


}
