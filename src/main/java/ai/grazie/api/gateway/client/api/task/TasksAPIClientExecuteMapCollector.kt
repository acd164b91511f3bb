/*
 * Converts each V4 task data item with toTaskStreamData and forwards it downstream.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import kotlinx.coroutines.flow.FlowCollector

public class TasksAPIClientExecuteMapCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<TaskAPI.Stream.V4.TaskData> {
    override suspend fun emit(value: TaskAPI.Stream.V4.TaskData) {
        val data = value.toTaskStreamData()

        // This cast is unchecked under erasure, so a wrong T only fails later, where the value is
        // used.
        @Suppress("UNCHECKED_CAST")
        downstream.emit(data as T)
    }
}
