package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig

/** Counts tokens as one model's tokenizer does. */
public interface LLMTokenCounter {
    /** The tokens that [chat] sent with [config] takes as context. */
    public suspend fun countContextTokens(chat: LLMChat, config: LLMConfig): Int

    /** The tokens that the model generated for one stream item. */
    public suspend fun countGenerationTokens(data: LLMStreamData): Int

    /** The tokens of [texts] together. */
    public fun count(texts: List<String>): Int
}
