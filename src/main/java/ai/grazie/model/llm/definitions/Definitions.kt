/*
 * Describes how a model is called: for chat, the roles it accepts and the parameters it takes; for
 * completion, the parameters alone; both are gathered in one definitions value.
 */
package ai.grazie.model.llm.definitions

import ai.grazie.model.llm.chat.v5.LLMChatRole
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

/** A request parameter a model takes, by its attribute key. */
@Serializable
public data class LLMParameterDescriptor(val key: Attributes.Key)

/**
 * Lists the parameter descriptors, each naming an attribute key, that a request may set.
 */
public data class LLMParameterDefinition(val supportedParameters: List<LLMParameterDescriptor>)

public data class ChatDefinition(val supportedRoles: List<LLMChatRole>, val parameterDefinition: LLMParameterDefinition)

public data class CompletionDefinition(val parameterDefinition: LLMParameterDefinition)

public data class LLMFeatureDefinitions(val chatDefinition: ChatDefinition, val completionDefinition: CompletionDefinition)
