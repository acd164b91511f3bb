package ai.grazie.gen.tasks.terminal.explainCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Command history entries.
 */
@Serializable
@TaskJsExport
data class History(
    @property:SerialName("entries")
    val propertyEntries: List<HistoryEntry>
)
