/*
 * Holds a task's text and lang strings; as a data class, equality compares both.
 */
package ai.grazie.gen.tasks.text.continueWriting

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
public data class TextContinueWritingTaskParams(
    public val text: String,
    public val lang: String,
)
