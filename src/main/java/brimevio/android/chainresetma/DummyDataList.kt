/*
 * Keeps one shared in-memory list of DataDummy records that callers fill, merge, sort newest first
 * and query, with datetime used as the identity key for lookup and merging. A stored hash lets
 * callers tell whether the list changed since the last clrUpdated call. Overloads taking list
 * arguments work on caller-supplied lists instead.
 */
package brimevio.android.chainresetma

import java.util.Arrays
import java.util.Date

object DummyDataList {
    private val mItemList: MutableList<DataDummy> = ArrayList()
    val count: Int
        get() = mItemList.size

    /**
     * Reads return the live backing list, not a copy; assigning replaces the contents and resets
     * the change marker.
     */
    var items: List<DataDummy>
        get() = mItemList
        set(value) {
            mItemList.clear()
            mItemList.addAll(value)
            clrUpdated()
        }

    /**
     * Hash as of the last clrUpdated; starting at 0, even an empty list reads as updated, since
     * Arrays.hashCode of an empty array is 1.
     */
    private var hashCode: Int = 0

    val isUpdated: Boolean
        get() {
            return hashCode != Arrays.hashCode(mItemList.toTypedArray())
        }

    fun clrUpdated() {
        hashCode = Arrays.hashCode(mItemList.toTypedArray())
    }

    fun clearList() {
        mItemList.clear()
    }

    fun sortListDateDesc() {
        mItemList.sortWith(Comparator { d1: DataDummy, d2: DataDummy ->
            d2.datetime.compareTo(d1.datetime)
        })
    }

    fun addItem(item: DataDummy) {
        mItemList.add(item)
    }

    fun setItem(item: DataDummy) {
        val index = indexOfList(item)
        if (index < 0)
            addItem(item)
        else
            mItemList[index] = item
    }

    fun getItem(index: Int): DataDummy {
        return mItemList[index]
    }

    fun addList(list: List<DataDummy>) {
        mItemList.addAll(list)
        sortListDateDesc()
    }

    fun removeItem(item: DataDummy) {
        mItemList.remove(item)
    }

    /**
     * Matches on datetime alone, so records with different numbers but the same timestamp count as
     * one item.
     */
    fun indexOfList(item: DataDummy): Int {
        for ((index, d) in mItemList.withIndex()) {
            if (d.datetime == item.datetime)
                return index
        }
        return -1
    }

    fun getLatestContactDate(number: String): Date {
        var ret = Date(0)
        for (it in mItemList) {
            if (number == it.number && ret.before(it.datetime))
                ret = it.datetime
        }
        return ret
    }

    /**
     * Each added item is seen by later lookups, so repeats inside the incoming list are added only
     * once.
     */
    fun mergeList(list: List<DataDummy>) {
        for (d in list) {
            val index = indexOfList(d)
            if (index < 0)
                mItemList.add(d)
        }
        sortListDateDesc()
    }

    private fun searchDate(list: List<DataDummy>, date: Date): DataDummy? {
        list.forEach {
            if (date == it.datetime) {
                return it
            }
        }
        return null
    }

    /**
     * Same rule as the single-argument version, but nothing here sorts the result.
     */
    fun mergeList(masterList: MutableList<DataDummy>, newList: List<DataDummy>) {
        for (data in newList) {
            val org = searchDate(masterList, data.datetime)
            if (org == null)
                masterList.add(data)
        }
    }

    fun sortListDateDesc(list: MutableList<DataDummy>) {
        list.sortWith(Comparator { d1: DataDummy, d2: DataDummy ->
            d2.datetime.compareTo(d1.datetime)
        })
    }
}
