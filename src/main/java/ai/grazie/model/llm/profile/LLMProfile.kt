package ai.grazie.model.llm.profile

import ai.grazie.model.llm.LLMType
import ai.grazie.model.llm.definitions.LLMFeatureDefinitions

/**
 * A model as a provider offers it: what it can do ([features]) and how it is called ([featureDefinitions]).
 * Profiles still in trial implement [ai.grazie.model.llm.marker.ExperimentalMarker] or
 * [ai.grazie.model.llm.marker.DevMarker].
 */
public open class LLMProfile(
    public val id: LLMProfileID,
    public val type: LLMType,
    public val features: Set<Feature>,
    public val featureDefinitions: LLMFeatureDefinitions,
    public val deprecated: Boolean = false,
    public val metadata: Metadata? = null,
) {
    /**
     * features is a plain set, but featureDefinitions always holds both a chat and a completion
     * definition, whatever the set contains.
     */
    public enum class Feature { Chat, Completion, Embedding }

    /** [maxTokens]: the context size of the model. */
    public data class Metadata(val maxTokens: Int)
}
