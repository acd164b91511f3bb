/*
 * Adapts a flow of continuous server-sent events into a flow of chat LLM data. The payload of each
 * Data event is passed to the wrapped collector. Each exception event, from either event family,
 * is turned into a thrown ContinuousSSEException instead, so collection stops at the first such
 * event and nothing later is forwarded.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

class ChatEventCollector<T>(
    private val unsafeFlow: FlowCollector<ChatModels.Stream.V8.LLMData>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<T> {
    /**
     * Timeout and Cancellation carry over the event's message or reason. Only the V2 family has
     * PrematureEnd, so an event from the older family can never raise that exception. Each inner
     * when is the value of a throw, so it must cover every subtype of its exception event, and
     * adding a subtype means adding a branch here.
     */
    override suspend fun emit(value: T) {
        // A value that is not a ContinuousSSEEvent fails here with a ClassCastException; a Data
        // event whose payload is not LLMData fails on the cast below.
        when (val event = value as ContinuousSSEEvent<*>) {
            is Data -> unsafeFlow.emit(event.data as ChatModels.Stream.V8.LLMData)

            is ContinuousSSEExceptionEvent -> throw when (event) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(event.errorMessage)
            }

            is ContinuousSSEExceptionEventV2 -> throw when (event) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(event.reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(event.errorMessage)
            }
        }
    }
}
