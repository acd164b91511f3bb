package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/**
 * Represents a provider of LLM (Large Language Model) services hosted on Azure.
 * This class is a specialized implementation of [LLMProvider] with Azure-specific details.
 */
@Serializable
public class AzureLLMProvider : LLMProvider("azure", "Azure OpenAI") {
    /**
     * Empty companion object so callers can attach extension members, such as predefined models,
     * to AzureLLMProvider.
     */
    public companion object
}
