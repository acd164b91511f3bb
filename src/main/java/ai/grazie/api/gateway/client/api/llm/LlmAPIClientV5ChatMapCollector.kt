/*
 * Translates each incoming V5 chat chunk into one generic stream item and passes it straight to
 * the wrapped collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText

import kotlinx.coroutines.flow.FlowCollector

// Converts V5 chat stream chunks into generic LLM stream data.
class LlmAPIClientV5ChatMapCollector<in T>(
    private val downstream: FlowCollector<LLMStreamData>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not V5 LLMData fails this cast with ClassCastException, and both chunk
        // kinds keep their choiceIndex.
        val data: LLMStreamData = when (val chunk = value as ChatModels.Stream.V5.LLMData) {
            is ChatModels.Stream.V5.LLMData.Content -> LLMStreamText(chunk.content, chunk.choiceIndex)
            is ChatModels.Stream.V5.LLMData.FunctionCall -> LLMStreamFunctionCall(chunk.name, chunk.content, chunk.choiceIndex)
        }

        // Suspends until the downstream collector accepts the item.
        downstream.emit(data)
    }

}
