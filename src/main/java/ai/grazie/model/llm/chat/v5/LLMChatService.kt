package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.WithLLMProfile
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

import kotlinx.coroutines.flow.Flow

public interface LLMChatService : WithLLMProfile {

    /**
     * @param prompt Prompt identifier
     * @param chat chat to be continued
     * @param parameters parameters to be used for the request.
     *
     * @return a [Flow] of [LLMStreamData].
     */
    public suspend fun chat(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes = Attributes.empty,
    ): Flow<LLMStreamData>

    /**
     * Convenience overload that unpacks the request and delegates to the three-argument chat, so
     * implementations only override that one.
     */
    public suspend fun chat(request: LLMChatRequest): Flow<LLMStreamData> =
        chat(request.prompt, request.chat, request.parameters)
}
