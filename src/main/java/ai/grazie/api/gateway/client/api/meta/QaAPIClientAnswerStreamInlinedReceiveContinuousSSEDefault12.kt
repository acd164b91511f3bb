/*
 * Treats each incoming value as a server-sent event and forwards only its data field to the
 * wrapped collector.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

/** Map operator for [Flow] */
class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefault12<T>(internal val unsafeFlow: FlowCollector<Any?>) :
    FlowCollector<kotlin.Any?> {
    override suspend fun emit(value: kotlin.Any?) {
        // Values that are not ServerSentEvent instances throw ClassCastException here.
        val it = (value as ServerSentEvent)
        val data = it.data
        unsafeFlow.emit(data)
    }
}
