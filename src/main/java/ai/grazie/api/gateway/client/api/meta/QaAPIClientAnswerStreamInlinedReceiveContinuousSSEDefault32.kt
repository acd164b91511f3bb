/*
 * Takes parsed continuous SSE events and splits them two ways: data events go downstream as QA
 * answer responses, while exception events are raised as ContinuousSSEException. The downstream
 * collector therefore only ever receives responses.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

/** Map operator for [Flow] */
class QaAPIClientAnswerStreamInlinedReceiveContinuousSSEDefault32<T>(internal val unsafeFlow: FlowCollector<Any?>,
        internal val companion: ContinuousSSEEvent.Companion) : FlowCollector<kotlin.Any?> {
    override suspend fun emit(value: kotlin.Any?) {
        // A value that is not a ContinuousSSEEvent fails this cast before any branch is checked.
        val event = value as ContinuousSSEEvent<*>
        // Exception events of both kinds never reach the downstream collector: each variant is
        // rethrown as the matching ContinuousSSEException, carrying its message, reason or error
        // text, and this ends collection.
        when (event) {
            is Data -> {
                // A Data event is forwarded only if it is also a QaAPI.Answer.V2.Response;
                // otherwise this cast throws ClassCastException.
                unsafeFlow.emit(event as QaAPI.Answer.V2.Response)
            }
            is ContinuousSSEExceptionEvent -> when (event) {
                is ContinuousSSEExceptionEvent.Timeout -> throw ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEvent.Cancellation -> throw ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEvent.Error -> throw ContinuousSSEException.Error(event.errorMessage)
            }
            is ContinuousSSEExceptionEventV2 -> when (event) {
                is ContinuousSSEExceptionEventV2.Timeout -> throw ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> throw ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> throw ContinuousSSEException.PrematureEnd(event.reason)
                is ContinuousSSEExceptionEventV2.Error -> throw ContinuousSSEException.Error(event.errorMessage)
            }
        }
    }
}
