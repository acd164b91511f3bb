/*
 * Parses each raw SSE data string into a typed continuous SSE event with the given serializer and
 * JSON instance, then passes that event to the wrapped collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class ChatSseParseCollector<T>(
    private val downstream: FlowCollector<ContinuousSSEEvent<T>>,
    private val serializer: KSerializer<T>,
    private val json: JSON,
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val event = ContinuousSSEEvent.parse(value, serializer, json)
        downstream.emit(event)
    }
}
