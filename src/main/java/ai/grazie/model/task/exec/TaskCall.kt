package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID

/** A task addressed by [id] with the [parameters] it runs with. */
data class TaskCall(val id: TaskID, val parameters: TaskParameters)
