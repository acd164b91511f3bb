/*
 * Serializable description of what a chat model accepts: its role names, its parameter descriptors
 * and, optionally, its media data.
 */
package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The media definition has a default of null, so it may be omitted when deserializing.
 */
@SafeJsExport
@Serializable
data class ChatDefinitionDTO(
    val roles: Collection<String>,
    val parameters: Collection<LLMParameterDescriptor>,
    val multimediaDataDefinition: MediaDataDefinitionDTO? = null,
)
