/*
 * Unwraps continuous SSE events for a chat stream: data events pass their payload downstream as V5
 * LLMData, while either family of exception event ends collection by throwing the matching
 * ContinuousSSEException.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

// Emits data events downstream and turns exception events into thrown exceptions.
class LlmAPIClientV5ChatSseEventCollector<in T>(
    private val downstream: FlowCollector<ChatModels.Stream.V5.LLMData>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<T> {
    /**
     * Nothing is emitted for an exception event, so collection stops at the first one and the
     * exception propagates to whoever collects the flow.
     */
    override suspend fun emit(value: T) {
        // Any value that is not a ContinuousSSEEvent fails this cast, and a Data payload of
        // another type fails at the inner cast; Timeout, Cancellation and Error map by name, while
        // PrematureEnd appears only in the V2 family.
        when (val event = value as ContinuousSSEEvent<*>) {
            is Data<*> -> downstream.emit(event.data as ChatModels.Stream.V5.LLMData)
            is ContinuousSSEExceptionEvent ->
                throw when (event) {
                    is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(event.message)
                    is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                    is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(event.errorMessage)
                }

            is ContinuousSSEExceptionEventV2 ->
                throw when (event) {
                    is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(event.message)
                    is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                    is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(event.reason)
                    is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(event.errorMessage)
                }
        }
    }
}
