package ai.grazie.model.task

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import kotlinx.coroutines.flow.Flow

/** Runs tasks on a server (the version [taskTag] names, the server's default when null) and lists them. */
interface SuspendableTasksService {
    suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag?): Flow<TaskStreamData>

    /**
     * Like execute, but takes the tasks API's call type; both stream their results as
     * TaskStreamData items.
     */
    suspend fun executeV2(taskCall: TaskCall, taskTag: TaskTag?): Flow<TaskStreamData>

    suspend fun roster(): TasksRoster
}
