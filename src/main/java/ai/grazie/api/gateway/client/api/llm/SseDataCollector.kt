/*
 * Passes only the data string of each server-sent event downstream, discarding the rest of the
 * event, one string per event.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Extract data from sse event
 * */
internal class SseDataCollector(
    private val downstream: FlowCollector<String>
): FlowCollector<ServerSentEvent> {
    override suspend fun emit(value: ServerSentEvent) {
        val data = value.data

        downstream.emit(data)
    }
}
