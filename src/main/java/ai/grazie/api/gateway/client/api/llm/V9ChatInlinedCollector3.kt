/*
 * Feeds continuous SSE events into a collector of V9 chat LLM data. An exception thrown from emit
 * propagates to whoever collects the flow and stops collection. So a timeout, cancellation,
 * premature end or error reported by the server reaches the caller as a ContinuousSSEException,
 * not as an emitted item.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

// Passes data events on and turns exception events into thrown exceptions.
class V9ChatInlinedCollector3<T>(
    private val `$this_unsafeFlow`: FlowCollector<ChatModels.Stream.V9.LLMData>,
    private val `$receiver_inlined`: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent<T?>?> {
    override suspend fun emit(`value`: ContinuousSSEEvent<T?>?) {
        // A null event, or an event of any other type, matches no branch and throws
        // NoWhenBranchMatchedException.
        when {
            `value` is Data<*> -> `$this_unsafeFlow`.emit(`value` as ChatModels.Stream.V9.LLMData)
            `value` is ContinuousSSEExceptionEvent -> {
                // Timeout keeps its message, Cancellation its reason and Error its error message
                // as the exception's text.
                val `it`: ContinuousSSEException = when {
                    `value` is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(`value`.message)
                    `value` is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(`value`.reason)
                    `value` is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(`value`.errorMessage)
                    else -> throw NoWhenBranchMatchedException()
                }
                throw `it`
            }
            `value` is ContinuousSSEExceptionEventV2 -> {
                // The V2 events map the same way, plus PrematureEnd, which carries its reason.
                val `it`: ContinuousSSEException = when {
                    `value` is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(`value`.message)
                    `value` is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(`value`.reason)
                    `value` is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(`value`.reason)
                    `value` is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(`value`.errorMessage)
                    else -> throw NoWhenBranchMatchedException()
                }
                throw `it`
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
