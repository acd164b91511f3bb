/*
 * Converts FixedPrecisionFloat values to and from text. serialize writes toFixedString() as a
 * string. deserialize reads raw text and passes it to the FixedPrecisionFloat string constructor.
 * Both directions first warn through logIfSuspicious, but serialize checks value.toString() rather
 * than the text it writes.
 */
package ai.grazie.utils.mpp.number

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

object FixedPrecisionFloatSerializer : KSerializer<FixedPrecisionFloat> {
    private val logger: KLogger = KotlinLogging.logger("ai.grazie.utils.mpp.number.FixedPrecisionFloat")

    /**
     * Declared as a STRING primitive, so formats other than JSON read and write it through
     * decodeString and encodeString.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FixedPrecisionFloat", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: FixedPrecisionFloat) {
        logIfSuspicious(value.toString())
        encoder.encodeString(value.toFixedString())
    }

    override fun deserialize(decoder: Decoder): FixedPrecisionFloat {
        val raw = if (decoder is JsonDecoder) {
            // For JSON, the primitive's content is taken, so both a quoted string and a bare
            // number token are accepted.
            decoder.decodeJsonElement().jsonPrimitive.content
        } else {
            decoder.decodeString()
        }

        logIfSuspicious(raw)
        return FixedPrecisionFloat(raw)
    }

    // Warns about values with a negative fraction part, e.g. "1.-5"
    private fun logIfSuspicious(raw: String) {
        // For example, "-3.-25" matches and is logged, while "3.25" does not.
        if (raw.matches("""^-?\d+\.-\d+$""".toRegex())) {
            logger.warn { "wrong FPF format encountered during serialization/deserialization: '$raw'" }
        }
    }
}
