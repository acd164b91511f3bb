package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/**
 * Represents an implementation of the LLMProvider class specific to Google.
 */
@Serializable
public class GoogleLLMProvider : LLMProvider("google", "Google") {
    /**
     * Empty companion gives extensions a receiver on GoogleLLMProvider itself.
     */
    public companion object
}
