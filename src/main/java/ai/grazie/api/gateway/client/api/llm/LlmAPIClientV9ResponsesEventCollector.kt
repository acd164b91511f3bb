/*
 * Adapts a collector of T so it accepts raw strings, parsing each one with
 * ContinuousSSEEvent.parseV2 and forwarding the result downstream.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses raw event data strings into continuous SSE events.
class LlmAPIClientV9ResponsesEventCollector<T>(
    private val unsafeFlow: FlowCollector<T>,
    private val serializer: KSerializer<Any?>,
    private val json: JSON,
) : FlowCollector<String> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(it: String) {
        // The cast to T is unchecked, so a mismatched T fails only later, where downstream code
        // uses the value as its real type.
        unsafeFlow.emit(ContinuousSSEEvent.parseV2(it, serializer, json) as T)
    }
}
