/*
 * Keeps a map of names to JSON elements and serializes it exactly as a JSON object by delegating
 * to JsonObject's serializer. fromMap fills that map from plain Kotlin values through the
 * recursive toJson.
 */
package ai.grazie.utils.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Named values, written as one JSON object. */
@Serializable(with = DataHolder.Serializer::class)
class DataHolder(val values: Map<String, JsonElement>) {
    /**
     * This empty companion lets extension functions be called as DataHolder.fromMap.
     */
    companion object

    object Serializer : KSerializer<DataHolder> {
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor
        override fun serialize(encoder: Encoder, value: DataHolder) = JsonObject.serializer().serialize(encoder, JsonObject(value.values))
        override fun deserialize(decoder: Decoder): DataHolder = DataHolder(JsonObject.serializer().deserialize(decoder))
    }
}

/** Holds [map]'s values: JSON elements as they are, strings, numbers, booleans, null, lists and maps of them. */
fun DataHolder.Companion.fromMap(map: Map<String, *>): DataHolder = DataHolder(map.mapValues { toJson(it.value) })

/**
 * Recurses into maps and iterables, and map keys become strings through toString, so a key 1
 * becomes "1". JsonElement is matched before Map and Iterable, so a JsonObject or JsonArray passes
 * through unchanged. Any other type throws IllegalArgumentException.
 */
private fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    else -> throw IllegalArgumentException("Cannot hold a ${value::class.simpleName} as data")
}
