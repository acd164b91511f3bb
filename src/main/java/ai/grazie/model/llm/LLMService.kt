package ai.grazie.model.llm

import ai.grazie.model.llm.chat.v5.LLMChatService
import ai.grazie.model.llm.completion.LLMCompletionService
import ai.grazie.model.llm.embedding.LLMEmbeddingService

/**
 * API for interaction with Grazie LLM services.
 */
public interface LLMService : LLMCompletionService, LLMChatService, LLMEmbeddingService {
    /**
     * Required alongside the completion, chat and embedding operations inherited from the three
     * service interfaces.
     */
    public val name: String
}
