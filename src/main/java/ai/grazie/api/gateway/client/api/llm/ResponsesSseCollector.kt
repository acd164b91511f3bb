/*
 * Forwards the data text of each ServerSentEvent to the wrapped string collector. Any other value
 * fails the cast with a ClassCastException.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

class ResponsesSseCollector<T>(
    private val unsafeFlow: FlowCollector<String>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val it = value as ServerSentEvent
        unsafeFlow.emit(it.data)
    }
}
