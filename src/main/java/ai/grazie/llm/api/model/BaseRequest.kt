package ai.grazie.llm.api.model

import ai.grazie.model.llm.profile.LLMProfileID

/** A request to the LLM API, made for one profile. */
public interface BaseRequest {
    /**
     * A var, so the profile of an existing request can be replaced.
     */
    public var profile: LLMProfileID
}
