package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the data payload of each server-sent event.
class LlmAPIClientV9ResponsesSseDataCollector<T>(private val unsafeFlow: FlowCollector<T>) : FlowCollector<ServerSentEvent> {
    /**
     * Only the data field is forwarded; other event fields are discarded. The unchecked cast means
     * T must match the runtime type of data.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(it: ServerSentEvent) {
        unsafeFlow.emit(it.data as T)
    }
}
