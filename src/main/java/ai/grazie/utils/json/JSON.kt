package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * The JSON format the project reads and writes with: unknown keys in a reply are skipped, and
 * default values are written.
 */
class JSON(val json: Json) {
    fun <T> parse(deserializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(deserializer, text)

    inline fun <reified T> parse(text: String): T = parse(serializer<T>(), text)

    fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    inline fun <reified T> string(value: T): String = string(serializer<T>(), value)

    /**
     * The JSON text as UTF-8 bytes.
     */
    fun <T> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray = string(serializer, value).encodeToByteArray()

    companion object {
        val Default: JSON = JSON(Json {
            ignoreUnknownKeys = true
            // Properties left at their defaults still appear, so a reader needn't know the
            // defaults.
            encodeDefaults = true
        })
    }
}
