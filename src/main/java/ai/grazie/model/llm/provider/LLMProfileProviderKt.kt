package ai.grazie.model.llm.provider

import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

/**
 * Get [LLMProfile] for [profileID].
 *
 * @return the [LLMProfile] or `error` if the profile is unknown to the executor.
 */
fun LLMProfileProvider.getProfileOrFail(profileID: LLMProfileID): LLMProfile =
    checkNotNull(profile(profileID)) { "Failed to get $profileID" }
