/*
 * Parses each raw SSE line with the given serializer and JSON settings into a continuous SSE event
 * of V8 LLM data, the type V8ResponsesEventCollector takes.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses each raw SSE line into a continuous SSE event and passes it on.
class V8ResponsesSseCollector<T>(
    private val collector: FlowCollector<ContinuousSSEEvent<ResponsesModels.Stream.V8.LLMData>>,
    private val serializer: KSerializer<ResponsesModels.Stream.V8.LLMData>,
    private val json: JSON
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A non-String value fails here with ClassCastException, before any parsing.
        val rawEvent = value as String
        // Any parsing failure propagates out of emit uncaught.
        val parsed = ContinuousSSEEvent.parseV2<ResponsesModels.Stream.V8.LLMData>(rawEvent, serializer, json)
        collector.emit(parsed)
    }
}
