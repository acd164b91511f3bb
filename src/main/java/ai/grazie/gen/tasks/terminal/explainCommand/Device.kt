package ai.grazie.gen.tasks.terminal.explainCommand

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * Device information for command explanation context.
 */
@Serializable
@TaskJsExport
data class Device(
    /** Operating system */
    val os: String,
    /** CPU architecture */
    val architecture: String
)
