/*
 * Acts as the downstream end of a V8 responses stream. Each incoming value is cast to a continuous
 * SSE event: data events are passed to the wrapped collector, and both generations of exception
 * events become the matching ContinuousSSEException. Values arrive as the untyped T, so a value of
 * another type fails with ClassCastException. A thrown exception leaves emit and reaches whoever
 * collects the flow.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

// Forwards data events and turns exception events into thrown exceptions.
class V8ResponsesEventCollector<T>(
    private val collector: FlowCollector<ResponsesModels.Stream.V8.LLMData>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<T> {
    /**
     * Timeout keeps its message, Cancellation and PrematureEnd keep their reason, and Error keeps
     * errorMessage. Only the V2 events have PrematureEnd, so only they can raise that exception.
     */
    override suspend fun emit(value: T): Unit = when (val event = value as ContinuousSSEEvent<ResponsesModels.Stream.V8.LLMData>) {
        is Data -> collector.emit(event as ResponsesModels.Stream.V8.LLMData)
        is ContinuousSSEExceptionEvent -> throw when (event) {
            is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(event.message)
            is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
            is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(event.errorMessage)
        }
        is ContinuousSSEExceptionEventV2 -> throw when (event) {
            is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(event.message)
            is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
            is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(event.errorMessage)
            is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(event.reason)
        }
    }
}
