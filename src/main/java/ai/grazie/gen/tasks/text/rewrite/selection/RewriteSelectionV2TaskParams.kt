/*
 * Serializable rewrite-task parameters holding a context prefix and suffix, a language and a
 * selection; both context fields are serialized under snake_case keys.
 */
package ai.grazie.gen.tasks.text.rewrite.selection

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
data class RewriteSelectionV2TaskParams(
    @SerialName("context_prefix") val contextPrefix: String,
    @SerialName("context_suffix") val contextSuffix: String,
    val lang: String,
    val selection: String
)
