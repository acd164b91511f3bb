/*
 * Wraps a downstream collector so each emitted V5 task-data value is converted with
 * toTaskStreamData before being passed on.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import kotlinx.coroutines.flow.FlowCollector

class ExecuteV2MapCollector<T>(private val unsafeFlow: FlowCollector<T>) : FlowCollector<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = with(value as TaskAPI.Stream.V5.TaskData) {
        unsafeFlow.emit(toTaskStreamData() as T)
    }
}
