/*
 * Casts each incoming value to a QA answer response and forwards only its chunk to the wrapped
 * collector.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import kotlinx.coroutines.flow.FlowCollector

/** Map operator for [Flow] */
class QaAPIClientAnswerStreamInlinedMap12<T>(internal val unsafeFlow: FlowCollector<Any?>) :
    FlowCollector<kotlin.Any?> {
    override suspend fun emit(value: kotlin.Any?) {
        // Any other value type fails this cast with a ClassCastException, which ends collection.
        val response = (value as QaAPI.Answer.V2.Response)
        unsafeFlow.emit(response.chunk)
    }
}
