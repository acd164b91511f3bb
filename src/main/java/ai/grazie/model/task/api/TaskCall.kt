package ai.grazie.model.task.api

/** A task call of the tasks API: the task's name and its parameters as JSON. */
typealias TaskCall = ai.grazie.llm.task.client.model.TaskCallData
