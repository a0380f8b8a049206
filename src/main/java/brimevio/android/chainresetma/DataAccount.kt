/*
 * Models one account record for kotlinx.serialization, mapping two properties to snake-case keys
 * and the date through DateSerializer; it can log itself and measure elapsed days.
 */
package brimevio.android.chainresetma

import java.util.Date

import kotlin.math.roundToInt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * アカウントデータ
 */

@Serializable
data class DataAccount(
    var id: Int = 0,
    @SerialName("account_id")
    var accountID: String = "",
    @SerialName("memo")
    var memo: String = "",
    @Serializable(with = DateSerializer::class)
    var datetime: Date = Date(0)
) {
    fun debug() {
        DebugLog.d("$id: $datetime: $accountID (${memo.length})")
    }

    /**
     * Days between datetime and toDate in either order, rounded to nearest: 36 hours gives 1.5,
     * which becomes 2.
     */
    fun calcPastDays(toDate: Date): Int {
        val diff = toDate.time - datetime.time
        val days = (Math.abs(diff) / (1000.0f * 60.0f * 60.0f * 24.0f)).roundToInt()
        return days
    }

}
