/*
 * Turns each incoming string into a continuous SSE event by parsing it with the given serializer
 * and JSON settings, then emits that event to the downstream collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

internal class ContinuousSseEventCollector<T : Any>(
    private val downstream: FlowCollector<ContinuousSSEEvent<T>>,
    private val serializer: KSerializer<T>,
    private val json: JSON
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        // One event per string, emitted in arrival order.
        val event = ContinuousSSEEvent.parseV2(
            data = value,
            serializer = serializer,
            json = json
        )
        downstream.emit(event)
    }
}
