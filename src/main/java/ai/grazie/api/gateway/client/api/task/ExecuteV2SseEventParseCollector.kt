/*
 * Parses each raw SSE string with parseV2, decoding payloads with the given serializer and JSON
 * instance, then passes the resulting event downstream.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class ExecuteV2SseEventParseCollector<T>(
    private val unsafeFlow: FlowCollector<T>,
    private val serializer: KSerializer<T>,
    private val json: JSON,
) : FlowCollector<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = with(value as String) {
        unsafeFlow.emit(ContinuousSSEEvent.parseV2(this, serializer, json) as T)
    }
}
