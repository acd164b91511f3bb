/*
 * Parses each raw SSE string into a continuous SSE event with the given serializer and JSON
 * instance, then forwards that event downstream.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

public class TasksAPIClientExecuteSseParseCollector<T>(
    private val downstream: FlowCollector<T>,
    private val serializer: KSerializer<T>,
    private val json: JSON
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val event = ContinuousSSEEvent.parse(value, serializer, json)

        // The whole parsed event is cast to T, not a decoded payload, so downstream receives event
        // objects.
        @Suppress("UNCHECKED_CAST")
        downstream.emit(event as T)
    }
}
