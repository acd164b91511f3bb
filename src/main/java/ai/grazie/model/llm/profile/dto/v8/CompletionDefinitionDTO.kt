/*
 * Serializable, JS-exported record holding the array of attribute keys used as completion
 * parameters.
 */
package ai.grazie.model.llm.profile.dto.v8

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class CompletionDefinitionDTO(
    val parameters: Array<Attributes.Key>,
)
