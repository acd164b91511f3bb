package ai.grazie.model.task

import ai.grazie.model.task.id.TaskName
import kotlinx.serialization.json.JsonObject

/** A named task with its parameters as one JSON object. */
class TaskCallData(val taskName: TaskName, val parameters: JsonObject)
