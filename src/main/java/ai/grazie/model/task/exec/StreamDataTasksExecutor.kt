/*
 * Narrows the generic executor to flows of TaskStreamData, so implementers only need to supply the
 * TaskCall overload.
 */
package ai.grazie.model.task.exec

import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

@Deprecated("In favor of SuspendableTasksService", ReplaceWith("SuspendableTasksService"))
public interface StreamDataTasksExecutor : GenericTasksExecutor<TaskStreamData> {
    public override suspend fun execute(call: TaskCall): Flow<TaskStreamData>
    /**
     * Redeclared to fix the return type, and still forwards through a freshly built TaskCall.
     */
    public override suspend fun execute(id: TaskID, parameters: TaskParameters): Flow<TaskStreamData> = execute(TaskCall(id, parameters))
}
