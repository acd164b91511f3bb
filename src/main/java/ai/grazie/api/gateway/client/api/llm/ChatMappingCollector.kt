/*
 * Converts each V6 chat stream item into the matching LLMStreamData value and hands it to the
 * wrapped collector, one output per input and in arrival order.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import kotlinx.coroutines.flow.FlowCollector

internal class ChatMappingCollector(private val downstream: FlowCollector<LLMStreamData>) :
    FlowCollector<ChatModels.Stream.V6.LLMData> {
    @Suppress("DEPRECATION")
    override suspend fun emit(value: ChatModels.Stream.V6.LLMData) {
        // Used as an expression with no else branch, this when must cover every LLMData case;
        // content and function calls keep their choice index, while quota items carry only the
        // updated and spent values.
        val data = when (value) {
            is ChatModels.Stream.V6.LLMData.Content -> LLMStreamText(
                value.content,
                value.choiceIndex
            )
            is ChatModels.Stream.V6.LLMData.FunctionCall -> LLMStreamFunctionCall(
                value.name,
                value.content,
                value.choiceIndex
            )
            is ChatModels.Stream.V6.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                value.updated,
                value.spent
            )
        }
        downstream.emit(data)
    }
}
