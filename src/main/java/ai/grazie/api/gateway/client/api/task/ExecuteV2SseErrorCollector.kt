/*
 * Turns a stream of continuous SSE events back into plain task data or a thrown failure. Each
 * value must be a ContinuousSSEEvent; anything else fails the cast with ClassCastException.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

class ExecuteV2SseErrorCollector<T>(
    private val unsafeFlow: FlowCollector<T>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<T> {

    // Data events go downstream; exception events are rethrown as ContinuousSSEException.
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = with(value as ContinuousSSEEvent<*>) {
        when (this) {
            is Data -> unsafeFlow.emit(this as TaskAPI.Stream.V5.TaskData as T)
            is ContinuousSSEExceptionEvent -> throw when (this) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(errorMessage)
            }
            is ContinuousSSEExceptionEventV2 -> throw when (this) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(errorMessage)
            }
        }
    }
}
