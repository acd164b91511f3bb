/*
 * Turns each raw string payload into a continuous SSE event, using the supplied serializer and
 * JSON settings, with one event emitted per input.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each raw event payload into a continuous SSE event.
class LlmAPIClientV5ChatSseParseCollector<in T>(
    private val downstream: FlowCollector<Any?>,
    private val serializer: KSerializer<*>,
    private val json: JSON
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Input that is not a String fails the cast with ClassCastException.
        downstream.emit(ContinuousSSEEvent.parse(value as String, serializer, json))
    }
}
