/*
 * Resolves profile IDs against the single profiles list: a lookup takes the first profile with an
 * equal id, then chat and completion access cast the service built for that profile.
 */
package ai.grazie.model.llm.provider

import ai.grazie.model.llm.LLMService
import ai.grazie.model.llm.chat.v5.LLMChatService
import ai.grazie.model.llm.completion.LLMCompletionService
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

interface LLMServiceProvider : LLMProfileProvider, LLMChatServiceProvider, LLMCompletionServiceProvider {
    fun service(profile: LLMProfile): LLMService
    val profiles: List<LLMProfile>

    override fun profile(id: LLMProfileID): LLMProfile? =
        profiles.firstOrNull { it.id == id }

    /**
     * Null only when no profile matches; a service that is not an LLMChatService makes the cast
     * throw rather than return null.
     */
    override fun getChats(profile: LLMProfileID): LLMChatService? =
        profile(profile)?.let { service(it) as LLMChatService }

    override fun completions(profile: LLMProfileID): LLMCompletionService? =
        profile(profile)?.let { service(it) as LLMCompletionService }

    fun isSupportedProfile(profile: LLMProfile): Boolean = profile in profiles
}
