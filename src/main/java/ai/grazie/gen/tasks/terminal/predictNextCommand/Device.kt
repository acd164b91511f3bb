/*
 * Serializable value holding an operating system name and architecture, both free-form strings.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class Device(
    val os: String,
    val architecture: String
)
