package ai.grazie.model.llm.provider

import ai.grazie.model.llm.chat.v5.LLMChatService
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Resolves a profile ID to a chat service; extends the profile lookup so implementers can check
 * support before serving chats.
 */
interface LLMChatServiceProvider : LLMProfileProvider {
    /**
     * Get [LLMChatService] for requested [profile].
     *
     * @return the [LLMChatService] or `null` if the profile is unknown to the executor.
     */
    fun getChats(profile: LLMProfileID): LLMChatService?

    /**
     * Get [LLMChatService] for requested [profile].
     *
     * @return the [LLMChatService] or `error` if the profile is unknown to the executor.
     */
    fun getChatsOrFail(profile: LLMProfileID): LLMChatService =
        checkNotNull(getChats(profile)) { "Failed to get ${profile.id}" }
}
