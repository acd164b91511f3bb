package ai.grazie.model.llm.provider

import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Single lookup point for profiles; implementations return null rather than throwing on
 * unsupported IDs.
 */
interface LLMProfileProvider {
    /**
     * Returns [LLMProfile] for the [id] from supported profiles.
     * If the profile is not supported, `null` is returned.
     */
    fun profile(id: LLMProfileID): LLMProfile?
}
