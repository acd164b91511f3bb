/*
 * Wraps a kotlinx Cbor instance so callers decode and encode byte arrays through one configured
 * format.
 */
package ai.grazie.utils.cbor

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.cbor.Cbor

/** The CBOR format of binary gateway replies: unknown keys are skipped. */
@OptIn(ExperimentalSerializationApi::class)
class CBOR(val cbor: Cbor) {
    fun <T> parse(deserializer: DeserializationStrategy<T>, bytes: ByteArray): T = cbor.decodeFromByteArray(deserializer, bytes)

    fun <T> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray = cbor.encodeToByteArray(serializer, value)

    companion object {
        // Shared instance: a reply with extra fields decodes instead of failing.
        val Default: CBOR = CBOR(Cbor { ignoreUnknownKeys = true })
    }
}
