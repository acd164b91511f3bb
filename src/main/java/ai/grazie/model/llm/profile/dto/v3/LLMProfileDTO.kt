/*
 * Converts a profile and its chat and completion definitions into version 3 DTOs. The profile
 * conversion calls both definition converters, and features, roles and the profile type become
 * arrays of names or role values.
 */
package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.model.llm.definitions.ChatDefinition
import ai.grazie.model.llm.definitions.CompletionDefinition
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.utils.checkIfExperimental
import ai.grazie.model.llm.utils.toName

/**
 * contextSize is null when metadata is absent, and name is derived from id rather than read from
 * the profile.
 */
public fun LLMProfile.toDTOv3(): LLMProfileDTO {
    return LLMProfileDTO(
        id = this.id,
        featureTypes = this.features.map { it.name }.toTypedArray(),
        chatDefinition = this.featureDefinitions.chatDefinition.toDTOv3(),
        completionDefinition = this.featureDefinitions.completionDefinition.toDTOv3(),
        deprecated = this.deprecated,
        contextSize = this.metadata?.maxTokens,
        isExperimental = this.checkIfExperimental(),
        profileType = this.type.name,
        name = this.id.toName(),
    )
}

/**
 * Roles are reduced to their role values, keeping the original order.
 */
public fun ChatDefinition.toDTOv3(): ChatDefinitionDTO {
    return ChatDefinitionDTO(
        supportedRoles = this.supportedRoles.map { it.role }.toTypedArray(),
        supportedParameters = this.parameterDefinition.supportedParameters.toTypedArray(),
    )
}

public fun CompletionDefinition.toDTOv3(): CompletionDefinitionDTO {
    return CompletionDefinitionDTO(
        supportedParameters = this.parameterDefinition.supportedParameters.toTypedArray(),
    )
}
