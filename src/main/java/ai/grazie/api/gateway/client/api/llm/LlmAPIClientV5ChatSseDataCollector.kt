package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent

import kotlinx.coroutines.flow.FlowCollector

// Forwards the raw data payload of each server-sent event.
class LlmAPIClientV5ChatSseDataCollector<in T>(
    private val downstream: FlowCollector<String>
) : FlowCollector<T> {
    /**
     * Unchecked cast: each element must be a ServerSentEvent, or emit throws ClassCastException.
     */
    override suspend fun emit(value: T) {
        downstream.emit((value as ServerSentEvent).data)
    }
}
