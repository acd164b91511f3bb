/*
 * Serializable list of HistoryEntry values, written under the key "entries" rather than under its
 * Kotlin property name.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class History(
    @SerialName("entries")
    val propertyEntries: List<HistoryEntry>
)
