/*
 * Serializable value holding the operating system and the architecture as two required plain
 * strings.
 */
package ai.grazie.gen.tasks.terminal.textToCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable @TaskJsExport data class Device(
    val os: String,
    val architecture: String,
)
