/*
 * Models which environment an index belongs to: the single stable environment, or a benchmark
 * environment keyed by a client id. Each value reduces to a string id. The custom serializer
 * always writes a JSON object carrying a "_type" class name, plus clientId for benchmarks, but
 * reads back either that object or the bare id string. Input it cannot match is logged through the
 * companion logger and falls back to Stable. It works only with JSON encoders and decoders.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive

@SafeJsExport
@Serializable(with = IndexEnvironment.Serializer::class)
public sealed class IndexEnvironment {
    public abstract val id: String

    override fun toString(): String = this.id

    @Serializable
    public object Stable : IndexEnvironment() {
        override val id: String = "stable"
    }

    @Serializable
    public data class Benchmark(public val clientId: String) : IndexEnvironment() {
        /**
         * The id is the prefix plus the client id, so clientId "abc" gives "bench_abc", and an
         * empty clientId gives just "bench_".
         */
        override val id: String = BENCH_PREFIX + clientId
    }

    public object Serializer : KSerializer<IndexEnvironment> {
        /**
         * This string mapping supplies the descriptor and the id parsing; serialize and
         * deserialize do their own JSON handling instead of delegating to it.
         */
        private object StringSerializer : StringValueClassSerializer<IndexEnvironment>(
            name = "IndexEnvironment",
            toString = { it.id },
            fromString = { typeName -> createFromTypeString(typeName) },
        )

        /**
         * The descriptor reports a string shape even though serialize emits an object.
         */
        override val descriptor: SerialDescriptor = StringSerializer.descriptor

        override fun serialize(encoder: Encoder, value: IndexEnvironment) {
            // With a non-JSON format this cast throws ClassCastException.
            val jsonEncoder = encoder as JsonEncoder
            // Writes the object form, never the bare id, even though deserialize accepts both.
            jsonEncoder.encodeJsonElement(oldFormatJsonObject(value))
        }

        // Accepts both the plain string id and the legacy object with a "_type" field
        override fun deserialize(decoder: Decoder): IndexEnvironment {
            val jsonDecoder = decoder as JsonDecoder
            val jsonElement = jsonDecoder.decodeJsonElement()

            return when {
                // A string such as "bench_42" becomes Benchmark("42"), and "stable" becomes
                // Stable.
                jsonElement is JsonPrimitive && jsonElement.isString -> {
                    val stringValue = jsonElement.content
                    createFromTypeString(stringValue)
                }

                jsonElement is JsonObject && jsonElement.containsKey("_type") -> {
                    // A missing "_type" yields "", which reaches the else branch below.
                    val type = jsonElement["_type"]?.jsonPrimitive?.content ?: ""
                    // A Benchmark object without clientId gets an empty clientId, so its id is
                    // "bench_".
                    when (type) {
                        "ai.grazie.code.indexing.model.IndexEnvironment.Stable" -> Stable
                        "ai.grazie.code.indexing.model.IndexEnvironment.Benchmark" ->
                            Benchmark(clientId = jsonElement["clientId"]?.jsonPrimitive?.content ?: "")

                        else -> {
                            logger.warn { "Unknown index environment type: $type" }
                            Stable
                        }
                    }
                }

                else -> {
                    // Numbers, booleans, arrays and objects lacking "_type" all land here.
                    logger.warn { "Unknown index environment format: $jsonElement" }
                    Stable
                }
            }
        }

        private fun createFromTypeString(typeName: String): IndexEnvironment {
            return when {
                // The prefix test runs before the equality test, so "bench_" alone yields
                // Benchmark("").
                typeName.startsWith(BENCH_PREFIX) -> Benchmark(clientId = typeName.removePrefix(BENCH_PREFIX))
                typeName == Stable.id -> Stable
                else -> {
                    logger.warn { "Unknown index environment type: $typeName" }
                    Stable
                }
            }
        }

        private fun oldFormatJsonObject(env: IndexEnvironment): JsonObject {
            // This when is exhaustive over the sealed class, so a new subclass will not compile
            // until it is mapped here.
            val className = when (env) {
                is Stable -> "ai.grazie.code.indexing.model.IndexEnvironment.Stable"
                is Benchmark -> "ai.grazie.code.indexing.model.IndexEnvironment.Benchmark"
            }

            return buildJsonObject {
                put("_type", JsonPrimitive(className))

                // Stable emits only the "_type" field.
                when (env) {
                    is Stable -> {
                    }

                    is Benchmark -> {
                        put("clientId", JsonPrimitive(env.clientId))
                    }
                }
            }
        }
    }

    public companion object {
        public val logger: KLogger = KotlinLogging.logger { }

        /**
         * The same prefix both builds Benchmark ids and is stripped when parsing them.
         */
        public const val BENCH_PREFIX: String = "bench_"
    }
}
