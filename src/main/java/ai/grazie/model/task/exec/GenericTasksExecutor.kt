/*
 * Deprecated contract for running a task call and receiving its results as a flow of T.
 */
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

@Deprecated("In favor of SuspendableTasksService", ReplaceWith("SuspendableTasksService"))
public interface GenericTasksExecutor<out T> {
    public suspend fun execute(call: TaskCall): Flow<T>
    /**
     * Wraps the id and parameters into a TaskCall and forwards it.
     */
    public suspend fun execute(id: TaskID, parameters: TaskParameters): Flow<T> = execute(TaskCall(id, parameters))
}
