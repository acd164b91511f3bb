package ai.grazie.model.llm.provider

import ai.grazie.model.llm.completion.LLMCompletionService
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Resolves a profile ID to a completion service, independent of profile lookup; callers choose
 * between nullable and throwing variants by whether a miss is expected.
 */
interface LLMCompletionServiceProvider {
    /**
     * Get [LLMCompletionService] for requested [profile].
     *
     * @return the [LLMCompletionService] or `null` if the profile is unknown to the executor.
     */
    fun completions(profile: LLMProfileID): LLMCompletionService?

    /**
     * Get [LLMCompletionService] for requested [profile].
     *
     * @return the [LLMCompletionService] or `error` if the profile is unknown to the executor.
     */
    fun completionsOrFail(profile: LLMProfileID): LLMCompletionService =
        checkNotNull(completions(profile)) { "Failed to get ${profile.id} completions" }
}
