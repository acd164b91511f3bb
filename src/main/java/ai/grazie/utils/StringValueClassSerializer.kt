/*
 * Adapts a pair of conversion functions into a KSerializer: serialize applies toString and writes
 * the string, and deserialize reads a string and applies fromString.
 */
package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a value as the string [toString] gives and reads it back with [fromString]. */
open class StringValueClassSerializer<T>(
    name: String,
    private val toString: (T) -> String,
    private val fromString: (String) -> T,
) : KSerializer<T> {
    /**
     * Declared as a STRING primitive under the given name, so formats see a plain string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(toString(value))

    override fun deserialize(decoder: Decoder): T = fromString(decoder.decodeString())
}
