/*
 * Holds three strings, a comment, a code fragment and a file's full text, as a serializable task
 * parameter record.
 */
package ai.grazie.gen.tasks.vcs.mr.localFileRefactoring

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
data class VcsLocalFileRefactoringTaskParams(
    val comment: String,
    val codeFragment: String,
    val fileText: String,
)
