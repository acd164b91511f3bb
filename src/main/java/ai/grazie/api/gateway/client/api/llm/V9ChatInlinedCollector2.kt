/*
 * Parses each incoming JSON string into a continuous SSE event, using the given serializer and
 * optional JSON settings, then emits that event to the wrapped collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class V9ChatInlinedCollector2<T>(
    private val `$this_unsafeFlow`: FlowCollector<ContinuousSSEEvent<T?>?>,
    private val `$serializer`: KSerializer<T>,
    private val `$json`: JSON?,
) : FlowCollector<String?> {
    override suspend fun emit(`value`: String?) {
        // A null string throws NullPointerException before any parsing happens.
        val event: ContinuousSSEEvent<T?> = ContinuousSSEEvent.Companion.parseV2(`value`!!,
            `$serializer`, `$json`)
        `$this_unsafeFlow`.emit(event)
    }
}
