/*
 * Holds one record whose Moshi adapter is generated at build time; debug logs all fields on one
 * line.
 */
package brimevio.android.chainresetma

import com.squareup.moshi.JsonClass

import java.util.Date

/**
 * データオブジェクト
 */

@JsonClass(generateAdapter = true)
data class DataDummy(
    @JvmField
    var id: Int = 0,
    var Name: String = "",
    var number: String = "",
    var datetime: Date = Date(0)
) {
    fun debug() {
        DebugLog.d("$id: $datetime: $Name - $number")
    }
}
