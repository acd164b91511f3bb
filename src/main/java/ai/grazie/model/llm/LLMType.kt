/*
 * Serializable enum of model provider kinds, with lookup by exact constant name.
 */
package ai.grazie.model.llm

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public enum class LLMType {
    OpenAI,
    Anthropic,
    Google,
    Grazie,
    Alibaba,
    Mistral,
    HuggingFace,
    Local,
    Xai,
    OpenRouter,
    Bedrock,
    Unknown;

    public companion object {
        private val valuesByName: Map<String, LLMType> by lazy {
            entries.associateBy { it.name }
        }

        /**
         * Case-sensitive: "google" or any unlisted name gives null rather than Unknown; the name
         * map is built once, on the first call.
         */
        public fun tryParse(value: String): LLMType? = valuesByName[value]
    }
}
