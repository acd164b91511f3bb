/*
 * Forwards only the data field of each server-sent event. Because downstream accepts String?, null
 * data is passed on as null.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent

import kotlinx.coroutines.flow.FlowCollector

class V7ChatSseTextCollector<T>(private val downstream: FlowCollector<String?>) : FlowCollector<ServerSentEvent> {
    override suspend fun emit(value: ServerSentEvent) {
        downstream.emit(value.data)
    }
}
