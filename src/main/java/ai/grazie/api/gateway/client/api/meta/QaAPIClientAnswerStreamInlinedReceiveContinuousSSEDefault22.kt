/*
 * Parses each incoming raw string into a continuous SSE event, using the stored serializer and
 * JSON instance, and passes the parsed event to the wrapped collector.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/** Map operator for [Flow] */
class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefault22<T>(
    internal val unsafeFlow: FlowCollector<Any?>,
    internal val serializer: KSerializer<*>,
    internal val json: JSON
) : FlowCollector<kotlin.Any?> {
    override suspend fun emit(value: kotlin.Any?) {
        val it = (value as String)
        // Nothing here catches exceptions from parse, so one thrown while parsing leaves emit and
        // ends collection.
        val event = ContinuousSSEEvent.parse(it, serializer, json)
        unsafeFlow.emit(event)
    }
}
