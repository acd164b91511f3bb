/*
 * Unwraps continuous SSE events for a downstream collector. Data events are forwarded, and each
 * exception event is rethrown as the matching ContinuousSSEException. Because emit throws, the
 * exception leaves the collect call of the upstream flow and stops collection at the first failure
 * event.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

public class TasksAPIClientExecuteSseEventCollector<T>(
    private val downstream: FlowCollector<T>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent<T>> {
    override suspend fun emit(value: ContinuousSSEEvent<T>) {
        // Data events are passed on; exception events are turned into thrown exceptions
        when (value) {
            is Data -> {
                // The first cast, to V4 TaskData, is checked at runtime and throws
                // ClassCastException for any other Data; only the cast to T is unchecked.
                @Suppress("UNCHECKED_CAST")
                downstream.emit(value as TaskAPI.Stream.V4.TaskData as T)
            }
            is ContinuousSSEExceptionEvent -> {
                // Timeout, Cancellation and Error map one-to-one onto exceptions of the same name,
                // carrying message, reason or errorMessage.
                throw when (value) {
                    is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
            }
            is ContinuousSSEExceptionEventV2 -> {
                // V2 also has PrematureEnd, which becomes its own exception carrying the event's
                // reason.
                throw when (value) {
                    is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEventV2.Cancellation ->
                        ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                    is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
            }
        }
    }
}
