/*
 * Unwraps decoded continuous SSE events. Data events go downstream as V7 chat items, and every
 * exception-style event, from either event version, is turned into a thrown
 * ContinuousSSEException. The throw leaves emit, so collection ends at the first timeout,
 * cancellation, premature end or error event. Nothing after that event reaches the downstream
 * collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

class V7ChatSseHandleCollector<T>(
    private val downstream: FlowCollector<ChatModels.Stream.V7.LLMData>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent<T>> {
    override suspend fun emit(value: ContinuousSSEEvent<T>) {
        when (value) {
            // The data event is itself the stream payload
            is Data<T> -> downstream.emit(value as ChatModels.Stream.V7.LLMData)

            is ContinuousSSEExceptionEvent -> throw when (value) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
            }

            is ContinuousSSEExceptionEventV2 -> throw when (value) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
            }
        }
    }
}
