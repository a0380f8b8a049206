/*
 * Keeps one in-memory list of DataAccount entries shared across the app and moves it between three
 * storage forms: a Java object stream, a blank-line-separated text format and a kotlinx JSON
 * array. The object stream can live at a remembered path or in app-private storage. Loading
 * through loadListStream or loadPrivate replaces the list, sorts it oldest first and records a
 * content hash. The save methods refresh that hash, so isUpdated reports edits made since the last
 * load or save. The path passed to loadListStream(path) is kept for the parameterless save and
 * remove methods, which return false or do nothing until it is set.
 */
package brimevio.android.chainresetma

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object DataAccountList {
    const val FILE_NAME = "AccountList.json"
    private const val FILE_INNER_LIST = "AccountList"
    /**
     * Backing store; the items getter hands out this same list typed as List, so callers see later
     * changes to it.
     */
    private val mItemList = mutableListOf<DataAccount>()
    /**
     * Assigning replaces the contents in place and then records the new hash, so isUpdated is
     * false right after.
     */
    var items: List<DataAccount>
        get() = mItemList
        set(value) {
            mItemList.clear()
            mItemList.addAll(value)
            clrUpdated()
        }
    val count: Int
        get() = mItemList.size

    // Content hash of the list when it was last stored, used by isUpdated()
    private var hashCode = 0
    /**
     * After a load, adding one entry changes the array hash and makes this true until a save or
     * clrUpdated runs.
     */
    fun isUpdated(): Boolean = hashCode != mItemList.toTypedArray().contentHashCode()
    fun clrUpdated() {
        hashCode = mItemList.toTypedArray().contentHashCode()
    }

    /**
     * The stored hash is left alone, so emptying a non-empty list makes isUpdated report a change.
     */
    fun clearList() {
        mItemList.clear()
    }

    /**
     * Set by loadListStream(path) even when that file is missing or unreadable; empty means no
     * path has been given yet.
     */
    private var mFilePath = ""

    /**
     * A missing file returns false and leaves the list as it was, while a zero-length file clears
     * the list and still returns false.
     */
    fun loadListStream(path: String): Boolean {
        mFilePath = path
        val file = File(path)
        if (!file.exists())
            return false
        clearList()
        return if (file.length() >= 1)
            try {
                loadListStream(FileInputStream(file))
            } catch (e: Exception) {
                DebugLog.d("${e.message}")
                false
            }
        else
            false
    }

    /**
     * Binary layout: an int count, then for each entry an int id, the accountID and memo as
     * Strings, and a Date. It must match the write order in saveListStream(fos). If reading fails
     * partway, entries read so far stay in the list, and the stream is closed.
     */
    fun loadListStream(fis: FileInputStream?): Boolean {
        if (fis == null)
            return false
        clearList()
        return try {
            val ois = ObjectInputStream(fis)
            val size = ois.readInt()
            for (i in 0 until size)
            {
                val item = DataAccount()
                item.id = ois.readInt()
                item.accountID = ois.readObject() as String
                item.memo = ois.readObject() as String
                item.datetime = ois.readObject() as Date
                addItem(item)
            }
            ois.close()
            fis.close()
            sortListDate(mItemList)
            clrUpdated()
            true
        } catch (e: Exception) {
            DebugLog.d("${e.message}")
            false
        } finally {
            fis.close()
        }
    }

    /**
     * An empty list writes nothing and returns true, leaving any existing file as it was.
     */
    fun saveListStream(path: String): Boolean {
        if (mItemList.size == 0)
            return true
        return try {
            val fos = FileOutputStream(path)
            saveListStream(fos)
        } catch (e: Exception) {
            DebugLog.e("${e.message}")
            false
        }
    }

    /**
     * Only a write that reaches the end refreshes the stored hash; the finally block closes the
     * stream on every path.
     */
    fun saveListStream(fos: FileOutputStream): Boolean {
        return try {
            val oos = ObjectOutputStream(fos)
            oos.writeInt(mItemList.size)
            DebugLog.d("save-002 ${mItemList.size}")
            for (item in mItemList)
            {
                oos.writeInt(item.id)
                oos.writeObject(item.accountID)
                oos.writeObject(item.memo)
                oos.writeObject(item.datetime)
            }
            oos.close()
            fos.close()
            clrUpdated()
            true
        } catch (e: Exception) {
            DebugLog.e("${e.message}")
            false
        } finally {
            fos.close()
        }
    }

    fun saveListStream(): Boolean {
        if (mFilePath.isEmpty())
            return false
        return saveListStream(mFilePath)
    }

    /**
     * False comes back both when nothing changed and when no path is set, so false alone does not
     * mean a write failed.
     */
    fun saveListStreamIfUpdated(): Boolean {
        if (mFilePath.isEmpty())
            return false
        return if (isUpdated()) saveListStream(mFilePath) else false
    }

    /**
     * Deletes only the file; the in-memory list and the remembered path stay as they are.
     */
    fun removeListStream() {
        if (mFilePath.isEmpty())
            return
        val file = File(mFilePath)
        if (file.exists())
            file.delete()
    }

    /**
     * If the private file does not exist, openFileInput throws, the call returns false, and the
     * list is left empty.
     */
    fun loadPrivate(context: Context): Boolean {
        clearList()
        return try {
            loadListStream(context.openFileInput(FILE_INNER_LIST))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Unlike saveListStream(path), an empty list is still written here, as a zero count.
     */
    fun savePrivate(context: Context): Boolean {
        return try {
            saveListStream(context.openFileOutput(FILE_INNER_LIST, Context.MODE_PRIVATE))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Any failure to open or read the asset yields an empty string, the same result as an empty
     * asset.
     */
    fun loadAssetsTextFile(context: Context, path: String): String {
        return try {
            BufferedReader(InputStreamReader(context.assets.open(path), Charsets.UTF_8)).use {
                it.readText()
            }
        } catch (e: Exception) {
            DebugLog.e("${e.message}")
            ""
        }
    }

    /**
     * The stored hash is not refreshed, so isUpdated afterwards compares against whatever was last
     * loaded or saved.
     */
    fun loadOriginalData(context: Context) {
        val text = loadAssetsTextFile(context, "reset_marathon_accounts.txt")
        val list = parseSimpleListText(text)
        mItemList.clear()
        mItemList.addAll(list)
    }

    fun loadTextFile(path: String): String {
        return try {
            BufferedReader(InputStreamReader(FileInputStream(path), Charsets.UTF_8)).use {
                it.readText()
            }
        } catch (e: Exception) {
            DebugLog.e("${e.message}")
            ""
        }
    }

    /**
     * Each record is an account ID line, a timestamp line in the format below, then any memo
     * lines, ended by a blank line or the end of text. For example, the lines X, a timestamp, m1,
     * m2 and a blank line give DataAccount(0, "X", "m1\nm2\n", parsed date). Ids count up from 0
     * in text order, and extra blank lines between records are skipped.
     */
    fun parseSimpleListText(text: String): List<DataAccount>
    {
        val list = mutableListOf<DataAccount>()
        var accountId = ""
        var sDatetime = ""
        var memo = ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var num = 0
        val LF = "\n"
        for (i in text.lines())
        {
            if (i.isEmpty())
            {
                if (accountId.isNotEmpty())
                {
                    // A record with an ID but no timestamp line passes an empty string here, and
                    // the resulting ParseException leaves this method.
                    val date = sdf.parse(sDatetime)
                    list.add(DataAccount(num++, accountId, memo, date))
                    accountId = ""
                    sDatetime = ""
                    memo = ""
                }
                continue
            }
            if (accountId.isEmpty())
            {
                accountId = i
            }
            else if (sDatetime.isEmpty())
            {
                sDatetime = i
            }
            else
            {
                // Every memo line keeps its newline, the last one included.
                memo += i + LF
            }
        }
        // Flushes the final record when the text does not end with a blank line.
        if (accountId.isNotEmpty())
        {
            val date = sdf.parse(sDatetime)
            list.add(DataAccount(num++, accountId, memo, date))
        }
        return list
    }

    /**
     * Writes the layout parseSimpleListText reads, sorting a copy oldest first so the caller's
     * list keeps its order. A memo that ends in a newline, as parsed memos do, reads back
     * unchanged because the extra blank lines are skipped.
     */
    fun extractSimpleListText(accountList: List<DataAccount>): String
    {
        if (accountList.isEmpty())
            return ""
        val list = mutableListOf<DataAccount>()
        list.addAll(accountList)
        list.sortBy { it.datetime }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return list.joinToString("")
        {
            val datetime = sdf.format(it.datetime)
            "${it.accountID}\n$datetime\n${it.memo}\n\n"
        }
    }

    fun sortListDate(list: MutableList<DataAccount>)
    {
        list.sortBy { x -> x.datetime }
    }

    fun sortListDateDesc(list: MutableList<DataAccount>)
    {
        list.sortByDescending { x -> x.datetime }
    }

    fun sortListDateDesc()
    {
        mItemList.sortByDescending { x -> x.datetime }
    }

    fun addItem(item: DataAccount)
    {
        mItemList.add(item)
    }

    /**
     * Matching is by accountID: an entry with the same ID is replaced at its position, otherwise
     * the item is appended.
     */
    fun setItem(item: DataAccount)
    {
        val index = indexOfList(item)
        if (index < 0)
            addItem(item)
        else
            mItemList[index] = item
    }

    fun getItem(index: Int): DataAccount
    {
        return mItemList[index]
    }

    /**
     * Appends without any duplicate-ID check, then orders the whole list newest first.
     */
    fun addList(list: List<DataAccount>)
    {
        mItemList.addAll(list)
        sortListDateDesc()
    }

    /**
     * MutableList.remove drops the first element equal to item by equals, not by accountID.
     */
    fun removeItem(item: DataAccount)
    {
        mItemList.remove(item)
    }

    fun indexOfList(item: DataAccount): Int
    {
        return mItemList.indexOfFirst { x -> x.accountID == item.accountID }
    }

    /**
     * Each incoming accountID is checked against the list as it grows. Existing entries therefore
     * win, and of IDs repeated within list only the first is added. The result ends up newest
     * first.
     */
    fun mergeList(list: List<DataAccount>)
    {
        list.forEach {
            val exists = mItemList.indexOfFirst { x -> x.accountID == it.accountID }
            if (exists < 0)
                mItemList.add(it)
        }
        sortListDateDesc()
    }

    private fun searchDate(list: List<DataAccount>, date: Date): DataAccount?
    {
        list.forEach {
            if (date == it.datetime)
                return it
        }
        return null
    }

    /**
     * Unlike the other mergeList, this matches by exact datetime, changes masterList in place and
     * leaves its order unsorted.
     */
    fun mergeList(masterList: MutableList<DataAccount>, newList: List<DataAccount>)
    {
        newList.forEach { newData ->
            val data = searchDate(masterList, newData.datetime)
            if (data == null)
            {
                masterList.add(newData)
            }
        }
    }

    fun toTextFromList(): String
    {
        return extractSimpleListText(mItemList)
    }

    fun findItemFromID(id: String): DataAccount?
    {
        return mItemList.find { x -> x.accountID == id }
    }

    /**
     * Drops entries whose memo starts with the prefix below or whose age from
     * DataAccount.calcPastDays is 600 or more. Because items is reassigned,
     * saveListStreamIfUpdated will not see this as a change.
     */
    fun removeAllOverLimits()
    {
        var list = items
        DebugLog.d("FullSize: ${list.size}")
        list = list.filter { !it.memo.startsWith("期限切れ") }
        DebugLog.d("期限切れ: ${list.size}")
        list = list.filter { it.calcPastDays(Date()) < 600 }
        DebugLog.d("600日経過: ${list.size}")
        items = list
    }

    /**
     * Swaps the ASCII colon after a fixed prefix for a full-width colon in each memo, editing the
     * entries in place.
     */
    fun normalizeMemoText()
    {
        mItemList.forEach {
            val str = it.memo.replace("覚醒フェス:", "覚醒フェス：")
            if (it.memo != str)
            {
                it.memo = str
                DebugLog.d("Change: ${it.accountID} ${it.datetime}")
            }
        }
    }

    /**
     * An empty list yields Date(0), the epoch.
     */
    fun getLatestModified(list: List<DataAccount>): Date
    {
        return list.maxByOrNull { it.datetime }?.datetime ?: Date(0)
    }

	/**
	 * A missing file gives an empty list, but malformed JSON throws from decodeFromString.
	 */
	fun loadJSON(path: String): List<DataAccount> {
        val list = mutableListOf<DataAccount>()
        val file = File(path)
        if (!file.exists())
            return list
        val jsonString = file.readText()
        val accounts = Json.decodeFromString(ListSerializer(DataAccount.serializer()), jsonString)
        list.addAll(accounts)
        return list
    }

    fun saveJSON(path: String, items: List<DataAccount>, useFormat: Boolean = false) {
        val jsonString = toJSONString(items, useFormat)
        File(path).writeText(jsonString)
    }

    /**
     * The formatted branch builds a new Json instance on each call, with pretty printing and array
     * polymorphism. The compact branch uses the default Json settings.
     */
    fun toJSONString(items: List<DataAccount>, useFormat: Boolean = false): String =
        if (useFormat)
            Json {
                prettyPrint = true
                useArrayPolymorphism = true
            }.encodeToString(ListSerializer(DataAccount.serializer()), items)
        else
            Json.encodeToString(ListSerializer(DataAccount.serializer()), items)
}
