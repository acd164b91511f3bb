/*
 * Serves as the collector of an upstream flow of continuous SSE events and turns it into a flow of
 * V9 LLMData. Because emit throws on exception events, the throw propagates out of the upstream
 * collect call and ends the stream for the caller.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards data events of the V9 responses stream downstream and turns
 * exception events into the matching [ContinuousSSEException].
 */
class SSEEventCollector<T>(
    private val downstream: FlowCollector<ResponsesModels.Stream.V9.LLMData>,
    private val eventCompanion: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent<*>> {
    /**
     * The payload cast is checked, so a Data event carrying anything but LLMData raises
     * ClassCastException here.
     */
    override suspend fun emit(value: ContinuousSSEEvent<*>) {
        // As a statement, this when does nothing for an event outside the three branches. The
        // inner throw expressions must cover every subtype, and only the V2 form can yield
        // PrematureEnd.
        when (value) {
            is Data -> downstream.emit(value.data as ResponsesModels.Stream.V9.LLMData)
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
