/*
 * Converts java.util.Date values to and from one fixed timestamp string for kotlinx.serialization,
 * so that serialize and deserialize share a single formatter and text shape.
 */
package brimevio.android.chainresetma

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateSerializer : KSerializer<Date> {
    /**
     * The trailing Z is a quoted literal, not a zone pattern. The UTC zone set below is what makes
     * the text UTC, so a Date at epoch 0 encodes as 1970-01-01T00:00:00.000Z.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)


    override fun serialize(encoder: Encoder, value: Date) {
        val dateString = format.format(value)
        encoder.encodeString(dateString)
    }

    override fun deserialize(decoder: Decoder): Date {
        // Text that does not match the pattern makes parse throw. The current-time fallback
        // applies only when parse returns null.
        return format.parse(decoder.decodeString()) ?: Date()
    }
}
