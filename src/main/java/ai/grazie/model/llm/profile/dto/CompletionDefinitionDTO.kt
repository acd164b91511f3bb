/*
 * Holds the set of attribute keys for a completion definition, as a serializable data class
 * exported to JS.
 */
package ai.grazie.model.llm.profile.dto

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Keys are kept in a Set, so equal keys appear only once.
 */
@SafeJsExport
@Serializable
@Deprecated("In favor of ai.grazie.model.llm.profile.dto.v2.CompletionDefinitionDTO")
data class CompletionDefinitionDTO(
    val parameters: Set<Attributes.Key>
)
