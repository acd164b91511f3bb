/*
 * Wraps a JsonObject whose nested Serializer writes and reads it with JsonObject's own serializer
 * and descriptor, so the wrapper adds no structure to the encoded form.
 */
package ai.grazie.utils.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/** A JSON object, written as itself. */
data class JSONObject(val content: JsonObject) {
    object Serializer : KSerializer<JSONObject> {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun serialize(encoder: Encoder, value: JSONObject) =
            JsonObject.serializer().serialize(encoder, value.content)

        override fun deserialize(decoder: Decoder): JSONObject = JSONObject(JsonObject.serializer().deserialize(decoder))
    }
}
