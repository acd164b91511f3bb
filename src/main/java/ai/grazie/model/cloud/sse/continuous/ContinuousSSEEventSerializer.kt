package ai.grazie.model.cloud.sse.continuous

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlin.reflect.KClass

/**
 * Reads a stream payload of the polymorphic type [kClass] with [serializer]; a payload of a kind it
 * does not know is read with [unknown] instead of failing the stream.
 */
abstract class ContinuousSSEEventSerializer<T : Any>(
    val kClass: KClass<T>,
    private val serializer: KSerializer<T>,
    private val unknown: KSerializer<out T>,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor get() = serializer.descriptor

    override fun serialize(encoder: Encoder, value: T) = serializer.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): T {
        // Formats other than JSON get no fallback: they are read with serializer only.
        val jsonDecoder = decoder as? JsonDecoder ?: return serializer.deserialize(decoder)
        val element = jsonDecoder.decodeJsonElement()
        // A payload that serializer rejects, such as an unknown kind, is read again from the same
        // tree with unknown. If that also fails, its exception propagates.
        return try {
            jsonDecoder.json.decodeFromJsonElement(serializer, element)
        } catch (e: SerializationException) {
            jsonDecoder.json.decodeFromJsonElement(unknown, element)
        }
    }
}
