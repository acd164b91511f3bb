package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/**
 * A specific implementation of [LLMProvider] for DeepSeek.
 */
@Serializable
public class DeepSeekLLMProvider : LLMProvider("deepseek", "DeepSeek") {
    /**
     * Empty companion gives extensions a receiver on DeepSeekLLMProvider itself.
     */
    public companion object
}
