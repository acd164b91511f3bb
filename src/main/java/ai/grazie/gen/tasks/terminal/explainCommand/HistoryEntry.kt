package ai.grazie.gen.tasks.terminal.explainCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/** One command run in the terminal: its output, its error output and its exit code. */
@Serializable
@TaskJsExport
data class HistoryEntry(val command: String, val output: String, val error: String, val code: Int)
