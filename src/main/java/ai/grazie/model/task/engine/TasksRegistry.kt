/*
 * Lists the locally served tasks and their ids, and finds or checks a task by its id.
 */
package ai.grazie.model.task.engine

import ai.grazie.model.task.Task
import ai.grazie.model.task.id.TaskID

interface TasksRegistry {
    val tasks: Iterable<Task>
    val ids: Set<TaskID>

    operator fun get(id: TaskID): Task?
    operator fun contains(id: TaskID): Boolean
}
