/*
 * Serializes index aliases in two shapes: JSON encoders get a legacy object holding a fully
 * qualified name, and other encoders get a bare id string. Decoding accepts either the bare id or
 * that legacy object, so JSON round trips go through the object form. Every unrecognised or
 * malformed input is logged and decoded as CodeBlocks instead of failing.
 */
package ai.grazie.code.indexing.model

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

internal object IndexAliasSerializer : KSerializer<IndexAlias> {
    /**
     * Only this helper's descriptor is taken below; serialize and deserialize do their own
     * conversions.
     */
    private object StringSerializer : StringValueClassSerializer<IndexAlias>(
        name = "IndexAlias",
        fromString = {
            createFromTypeString(it)
        },
        toString = {
            it.id.lowercase()
        },
    )

    override val descriptor: SerialDescriptor = StringSerializer.descriptor

    /**
     * For example, Files becomes {"name":"ai.grazie.code.indexing.model.ProductionIndices.Files"}
     * in JSON, but just Files.id with any other encoder.
     */
    override fun serialize(encoder: Encoder, value: IndexAlias) {
        when (encoder) {
            is JsonEncoder ->
                encoder.encodeJsonElement(oldFormatJsonObject(value))

            else ->
                encoder.encodeString(value.id)
        }
    }

    override fun deserialize(decoder: Decoder): IndexAlias =
        when (decoder) {
            is JsonDecoder ->
                when (val element = decoder.decodeJsonElement()) {
                    is JsonPrimitive -> {
                        // A string is taken as an id, such as the value of CodeBlocks.id. Numbers,
                        // booleans and JSON null fall back to CodeBlocks.
                        if (element.isString) {
                            val typeString = element.content
                            createFromTypeString(typeString)
                        } else {
                            IndexAlias.logger.warn { "Unknown index alias format: $element ${element::class.simpleName}" }
                            ProductionIndices.CodeBlocks
                        }
                    }

                    is JsonObject ->
                        if (element.containsKey("name")) {
                            // The key is present because of the check above. Its content is
                            // matched against fully qualified names, so a short name such as
                            // "ProductionIndices.Files" is not recognised.
                            val typeValue =
                                element["name"]?.jsonPrimitive?.content.orEmpty()
                            createFromTypeName(typeValue)
                        } else {
                            IndexAlias.logger.warn { "Unknown index alias format: $element ${element::class.simpleName}" }
                            ProductionIndices.CodeBlocks
                        }

                    else -> {
                        IndexAlias.logger.warn { "Unknown index alias format: $element ${element::class.simpleName}" }
                        ProductionIndices.CodeBlocks
                    }
                }

            else ->
                createFromTypeString(decoder.decodeString())
        }

    /**
     * Reads the legacy object form that oldFormatJsonObject writes; a name must match exactly.
     */
    @Deprecated("Will be removed when all clients are updated")
    private fun createFromTypeName(typeName: String): IndexAlias =
        when (typeName) {
            "ai.grazie.code.indexing.model.ProductionIndices.CodeBlocks" -> ProductionIndices.CodeBlocks
            "ai.grazie.code.indexing.model.ProductionIndices.Files" -> ProductionIndices.Files
            "ai.grazie.code.indexing.model.ProductionIndices.Symbols" -> ProductionIndices.Symbols
            else -> {
                IndexAlias.logger.warn { "Unknown index alias when createFromTypeName: $typeName" }
                ProductionIndices.CodeBlocks
            }
        }

    /**
     * Shared fallback for bare ids: unknown ids map to CodeBlocks, so callers never receive the
     * null that fromId returns.
     */
    private fun createFromTypeString(typeName: String): IndexAlias =
        IndexAlias.fromId(typeName)
            ?: run {
                IndexAlias.logger.warn { "Unknown index alias: $typeName" }
                ProductionIndices.CodeBlocks
            }

    /**
     * The when must list every alias. The prefix added on return yields exactly the names that
     * createFromTypeName accepts.
     */
    private fun oldFormatJsonObject(value: IndexAlias): JsonObject {
        val name = when (value) {
            is ProductionIndices.CodeBlocks -> "ProductionIndices.CodeBlocks"
            is ProductionIndices.Files -> "ProductionIndices.Files"
            is ProductionIndices.Symbols -> "ProductionIndices.Symbols"
        }
        return JsonObject(mapOf("name" to JsonPrimitive("ai.grazie.code.indexing.model.$name")))
    }
}
