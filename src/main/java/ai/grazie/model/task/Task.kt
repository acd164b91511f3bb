package ai.grazie.model.task

import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag

/** A task that a local registry serves under its id. */
interface Task {
    val taskId: TaskID
}

val Task.id: TaskID get() = taskId
/**
 * Shortcuts over taskId: name and tag are always read from the id, never stored separately.
 */
val Task.name: TaskName get() = taskId.name
val Task.tag: TaskTag get() = taskId.tag
