/*
 * Forwards just the data payload of each server-sent event to the wrapped string collector,
 * leaving out any other event field.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatSseDataCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<ServerSentEvent> {
    override suspend fun emit(value: ServerSentEvent) {
        downstream.emit(value.data)
    }
}
