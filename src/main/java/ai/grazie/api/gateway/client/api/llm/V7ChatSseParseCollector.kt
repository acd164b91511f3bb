/*
 * Decodes each raw SSE text payload into a typed ContinuousSSEEvent with parseV2, using the given
 * serializer and JSON settings, and hands it downstream, one event per string.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class V7ChatSseParseCollector<T>(
    private val downstream: FlowCollector<ContinuousSSEEvent<T>>,
    private val serializer: KSerializer<T>,
    private val json: JSON) : FlowCollector<String> {

    /**
     * The parsed result is cast to ContinuousSSEEvent<T> without a runtime check.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: String) {
        downstream.emit(
            ContinuousSSEEvent.Companion.parseV2(value, serializer, json) as ContinuousSSEEvent<T>
        )
    }
}
