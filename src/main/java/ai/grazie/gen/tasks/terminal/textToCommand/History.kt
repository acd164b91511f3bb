/*
 * Serializable wrapper holding a list of HistoryEntry values.
 */
package ai.grazie.gen.tasks.terminal.textToCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The list is written and read under the key "entries", not under the property name
 * propertyEntries.
 */
@Serializable @TaskJsExport data class History(
    @SerialName("entries")
    val propertyEntries: List<HistoryEntry>,
)
