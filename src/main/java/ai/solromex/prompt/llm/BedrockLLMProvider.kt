package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/**
 * A specialized implementation of [LLMProvider] for AWS Bedrock.
 */
@Serializable
public class BedrockLLMProvider : LLMProvider("bedrock", "AWS Bedrock") {
    /**
     * Empty companion gives extensions a receiver on BedrockLLMProvider itself.
     */
    public companion object
}
