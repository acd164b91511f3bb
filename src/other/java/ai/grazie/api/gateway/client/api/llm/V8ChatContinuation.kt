/*
 * Holds the suspension state for LlmAPIClient.V8.chat. On resume it stores the result, sets the
 * top bit of label, and calls chat again with null and itself as the continuation.
 */
package ai.grazie.api.gateway.client.api.llm

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class V8ChatContinuation(
    private val v8: LlmAPIClient.V8,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return v8.chat(null, this)
    }
}
