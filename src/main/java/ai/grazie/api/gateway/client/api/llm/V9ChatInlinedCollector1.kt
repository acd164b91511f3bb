/*
 * Receives server-sent events and emits each one's data field to the wrapped string collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.ServerSentEvent

import kotlinx.coroutines.flow.FlowCollector

class V9ChatInlinedCollector1<T>(
    private val `$this_unsafeFlow`: FlowCollector<String?>,
) : FlowCollector<ServerSentEvent?> {
    override suspend fun emit(`value`: ServerSentEvent?) {
        // A null event throws here, but null data is still passed on.
        val json: String? = `value`!!.data
        `$this_unsafeFlow`.emit(json)
    }
}
