/*
 * Describes a terminal session for terminal tasks: the device, the shell, and past commands with
 * their output, error text and code. All of these are serializable and marked for JavaScript
 * export.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class DeviceMetadata(val os: String, val architecture: String)

@Serializable
@TaskJsExport
data class TerminalMetadata(val shell: String)

@Serializable
@TaskJsExport
data class TerminalHistory(val entries: List<HistoryEntry>) {
    @Serializable
    data class HistoryEntry(val command: String, val output: String, val error: String, val code: Int)
}
