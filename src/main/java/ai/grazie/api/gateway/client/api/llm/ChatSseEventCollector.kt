/*
 * Turns each parsed continuous SSE event either into a chat data item for the wrapped collector or
 * into a thrown ContinuousSSEException, so an error reported inside the stream ends collection
 * with an exception. The original and the V2 exception event families map case by case onto the
 * same exception types.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

internal class ChatSseEventCollector<T>(
    private val downstream: FlowCollector<ChatModels.Stream.V6.LLMData>,
    private val receiver: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent<T>> {
    override suspend fun emit(value: ContinuousSSEEvent<T>) {
        // For Data events the cast assumes T is V6 LLMData; any other payload fails with
        // ClassCastException.
        when (value) {
            is Data -> downstream.emit(value.data as ChatModels.Stream.V6.LLMData)
            is ContinuousSSEExceptionEvent -> {
                // Nothing goes downstream for these events; the exception leaves emit and reaches
                // whoever collects the flow.
                throw when (value) {
                    is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
            }
            is ContinuousSSEExceptionEventV2 -> {
                // Only the V2 family has a PrematureEnd case.
                throw when (value) {
                    is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                    is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
            }
        }
    }
}
