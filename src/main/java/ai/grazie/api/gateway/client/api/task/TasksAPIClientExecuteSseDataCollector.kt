/*
 * Passes the data payload of each server-sent event downstream, cast unchecked to T, so a
 * mismatched T only fails later, where the value is used.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

public class TasksAPIClientExecuteSseDataCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<ServerSentEvent> {
    override suspend fun emit(value: ServerSentEvent) {
        val data = value.data

        @Suppress("UNCHECKED_CAST")
        downstream.emit(data as T)
    }
}
