package ai.grazie.code.indexing.model.cluster

import ai.grazie.utils.StringValueClassSerializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serializer for ClusterType that handles both new format (strings) and old format (objects).
 *
 * New format examples:
 * - "dir-level-based"
 * - "none"
 *
 * Old format examples:
 * - {"_type": "ai.grazie.code.indexing.model.cluster.ClusterType.DirLevelBased"}
 * - {"_type": "ai.grazie.code.indexing.model.cluster.ClusterType.None"}
 */
object ClusterTypeSerializer : KSerializer<ClusterType> {
    // Use ai.grazie.utils.StringValueClassSerializer for the string-based serialization
    private object StringSerializer : StringValueClassSerializer<ClusterType>(
        name = "ClusterType",
        fromString = { typeName -> createFromTypeString(typeName) },
        toString = { it.name }
    )

    /**
     * The descriptor is the string one, even though serialize writes an object, so schema
     * consumers see a string type.
     */
    override val descriptor: SerialDescriptor = StringSerializer.descriptor

    /**
     * Writes the old object form so readers that only understand "_type" still decode it; the cast
     * throws for any format other than JSON.
     */
    override fun serialize(encoder: Encoder, value: ClusterType) {
        // Always serialize in the old format
        val jsonEncoder = encoder as JsonEncoder
        val oldFormatJsonObject = oldFormatJsonObject(value)
        jsonEncoder.encodeJsonElement(oldFormatJsonObject)
    }

    override fun deserialize(decoder: Decoder): ClusterType {
        val jsonDecoder = decoder as JsonDecoder
        val element = jsonDecoder.decodeJsonElement()

        // Handle new format (string)
        if (element is JsonPrimitive && element.isString) {
            val typeString = element.content
            return createFromTypeString(typeString)
        }

        // Handle old format (object with _type field)
        if (element is JsonObject && element.containsKey("_type")) {
            // An empty or null "_type" yields "" here, which falls through to the unknown-name
            // default.
            val typeValue = element["_type"]?.jsonPrimitive?.content ?: ""
            return createFromTypeName(typeValue)
        }

        // If we get here, it's an unknown format, return a default value
        ClusterType.logger.warn { "Unknown cluster type format: $element" }
        // Unrecognized shapes such as numbers or objects lacking "_type" map to DirLevelBased
        // instead of failing deserialization.
        return ClusterType.DirLevelBased
    }

    /**
     * Creates the appropriate ClusterType instance from old format type name.
     *
     * @param typeName The type name, e.g., "ai.grazie.code.indexing.model.cluster.ClusterType.DirLevelBased"
     * @return The corresponding ClusterType instance
     */
    @Deprecated("Will be removed when all clients are updated")
    private fun createFromTypeName(typeName: String): ClusterType {
        return when {
            // Matching is on the exact fully qualified name; any other spelling is treated as
            // unknown.
            typeName == "ai.grazie.code.indexing.model.cluster.ClusterType.DirLevelBased" -> {
                ClusterType.DirLevelBased
            }
            typeName == "ai.grazie.code.indexing.model.cluster.ClusterType.None" -> {
                ClusterType.None
            }
            else -> {
                // Unknown names fall back to DirLevelBased and are only logged, so input errors
                // never throw.
                ClusterType.logger.warn { "Unknown cluster type: $typeName" }
                // Return a default value for unknown types
                ClusterType.DirLevelBased
            }
        }
    }

    /**
     * Creates the appropriate ClusterType instance from new format type string.
     *
     * @param typeName The type string, e.g., "dir-level-based" or "none"
     * @return The corresponding ClusterType instance
     */
    private fun createFromTypeString(typeName: String): ClusterType {
        // Compared against each object's name, so renaming a name in ClusterType changes the
        // accepted strings.
        return when {
            typeName == ClusterType.DirLevelBased.name -> {
                ClusterType.DirLevelBased
            }
            typeName == ClusterType.None.name -> {
                ClusterType.None
            }
            else -> {
                // Like the old-format path, unknown strings become DirLevelBased, for example
                // "flat" yields DirLevelBased.
                ClusterType.logger.warn { "Unknown cluster type: $typeName" }
                // Return a default value for unknown types
                ClusterType.DirLevelBased
            }
        }
    }

    /**
     * Creates a JSON object in the old format.
     *
     * @param type The ClusterType instance to serialize
     * @return The JSON object representation
     */
    private fun oldFormatJsonObject(type: ClusterType): JsonObject {
        // The when is exhaustive over the sealed class, so a new subtype fails compilation here
        // until it is mapped.
        val typeName = when (type) {
            is ClusterType.DirLevelBased -> "DirLevelBased"
            is ClusterType.None -> "None"
        }
        // The result is the same string that createFromTypeName matches, so serialize followed by
        // deserialize reproduces the value.
        return JsonObject(mapOf(
            "_type" to JsonPrimitive("ai.grazie.code.indexing.model.cluster.ClusterType.$typeName")
        ))
    }
}
