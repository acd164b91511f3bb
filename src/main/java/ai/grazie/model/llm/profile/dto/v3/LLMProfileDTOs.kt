/*
 * Shapes the serializable form in which the API lists a profile. Feature types, roles and profile
 * type are plain strings, and chat and completion each carry an array of parameter descriptors.
 */
package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

/** A profile as the API lists it. */
@Serializable
public class LLMProfileDTO(
    public val id: LLMProfileID,
    public val featureTypes: Array<String>,
    public val chatDefinition: ChatDefinitionDTO,
    public val completionDefinition: CompletionDefinitionDTO,
    public val deprecated: Boolean,
    public val contextSize: Int?,
    public val isExperimental: Boolean,
    public val profileType: String,
    public val name: String?,
)

/**
 * Roles come as their string names, not as role values.
 */
@Serializable
public class ChatDefinitionDTO(
    public val supportedRoles: Array<String>,
    public val supportedParameters: Array<LLMParameterDescriptor>,
)

@Serializable
public class CompletionDefinitionDTO(public val supportedParameters: Array<LLMParameterDescriptor>)
