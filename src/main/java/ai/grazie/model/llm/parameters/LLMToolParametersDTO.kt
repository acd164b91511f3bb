package ai.grazie.model.llm.parameters

import ai.grazie.utils.json.JSONObject

import kotlinx.serialization.Serializable

/**
 * Structured parameter contract for a tool, expressed as a JSON Schema document.
 *
 * @property schema JSON Schema describing tool input arguments.
 */
@Serializable
public data class LLMToolParametersDTO(
    /**
     * JSON Schema describing tool input arguments.
     */
    @Serializable(with = JSONObject.Serializer::class)
    public val schema: JSONObject,
)
