/*
 * Builds a Moshi instance that reads and writes Date values as text in the pattern year-month-day
 * hour:minute:second and handles other Kotlin types through reflection.
 */
package brimevio.android.chainresetma

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object JSONMoshi {

    fun buildMoshi(): Moshi {
        return Moshi.Builder()
            .add(Date::class.java, DateJsonAdapter())  // まず日付アダプタを登録
            .addLast(KotlinJsonAdapterFactory())        // 最後にKotlin対応アダプタを登録
            .build()
    }

    class DateJsonAdapter : JsonAdapter<Date?>() {
        private val dateFormat = "yyyy-MM-dd HH:mm:ss"

        private val sdFormat = SimpleDateFormat(dateFormat, Locale.JAPAN)

        @Synchronized
        @Throws(Exception::class)
        override fun fromJson(reader: JsonReader): Date {
            val dateAsString = reader.nextString()
            // Text that does not match the pattern makes parse throw ParseException, which passes
            // straight out of fromJson.
            return sdFormat.parse(dateAsString)
        }

        @Synchronized
        override fun toJson(
            writer: JsonWriter,
            value: Date?
        ) {
            writer.value(sdFormat.format(value))
        }
    }
}
