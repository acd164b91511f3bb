/*
 * Serializes a fixed set of values as plain strings through caller-given conversions, under a
 * primitive string descriptor of the given name.
 */
package ai.grazie.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes one of [values] as the string [toString] gives, and reads it back with [fromString]. */
open class EnumValueClassSerializer<E : Any>(
    name: String,
    val values: Array<E>,
    private val fromString: (String) -> E,
    private val toString: (E) -> String,
) : KSerializer<E> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: E) = encoder.encodeString(toString(value))

    /**
     * The read string goes straight to fromString, which decides what an unknown string yields.
     */
    override fun deserialize(decoder: Decoder): E = fromString(decoder.decodeString())
}
