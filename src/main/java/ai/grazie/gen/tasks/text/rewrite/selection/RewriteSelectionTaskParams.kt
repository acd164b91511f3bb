/*
 * Serializable parameters for a rewrite task: the full text, its language and the selected
 * passage.
 */
package ai.grazie.gen.tasks.text.rewrite.selection

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
data class RewriteSelectionTaskParams(val text: String, val lang: String, val selection: String)
