/*
 * Narrows the generic executor so that results arrive as a flow of strings.
 */
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

@Deprecated("In favor of SuspendableTasksService", ReplaceWith("SuspendableTasksService"))
public interface TasksExecutor : GenericTasksExecutor<String> {
    public override suspend fun execute(call: TaskCall): Flow<String>
    /**
     * Forwards to the TaskCall overload, so one implementation serves both entry points.
     */
    public override suspend fun execute(id: TaskID, parameters: TaskParameters): Flow<String> = execute(TaskCall(id, parameters))
}
