/*
 * Forwards only the data payload of each server-sent event to the wrapped collector; values that
 * are not ServerSentEvent fail the cast.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.sse.ServerSentEvent
import kotlinx.coroutines.flow.FlowCollector

class ExecuteV2SseDataCollector<T>(private val unsafeFlow: FlowCollector<T>) : FlowCollector<T> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = with(value as ServerSentEvent) {
        unsafeFlow.emit(data as T)
    }
}
