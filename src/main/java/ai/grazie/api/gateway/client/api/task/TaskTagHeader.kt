package ai.grazie.api.gateway.client.api.task

import ai.grazie.client.common.model.RequestHeaders
import ai.grazie.model.task.id.TaskTag

/** The header that names the version of a task to run. */
const val TASK_TAG_HEADER: String = "Grazie-Task-Tag"

/** Asks for the task version [tag]; nothing when null. */
fun RequestHeaders.addTaskTag(tag: TaskTag?) {
    // A null tag adds no header at all, rather than an empty one.
    if (tag != null) add(TASK_TAG_HEADER, tag.name)
}
