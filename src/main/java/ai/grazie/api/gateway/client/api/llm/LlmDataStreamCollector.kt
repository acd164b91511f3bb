/*
 * Maps each streamed LLM data item from the chat model stream format onto the client's LLM stream
 * data types and forwards the result downstream, one output per input. Content becomes text, and
 * tool calls keep their choice index, parallel index, id, name and content. Quota and finish
 * metadata copy their fields, and unknown metadata collapses into a single shared value.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels.Stream.V8.LLMData
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import kotlinx.coroutines.flow.FlowCollector

internal class LlmDataStreamCollector(
    private val downstream: FlowCollector<LLMStreamData>
): FlowCollector<LLMData> {
    override suspend fun emit(value: LLMData) {
        // Any other subtype throws an IllegalStateException naming the value, which propagates out
        // of emit and ends the collection.
        val data = when (value) {
            is LLMData.Content -> LLMStreamText(
                choiceIndex = value.choiceIndex,
                content = value.content,
                thoughtSignature = value.thoughtSignature
            )
            is LLMData.ToolCall -> LLMStreamToolCall(
                choiceIndex = value.choiceIndex,
                parallelToolIndex = value.parallelToolIndex,
                id = value.id,
                name = value.name,
                content = value.content,
                thoughtSignature = value.thoughtSignature
            )
            is LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                updated = value.updated,
                spent = value.spent
            )
            is LLMData.FinishMetadata -> LLMStreamFinishMetaData(
                reason = value.reason,
                choiceIndex = value.choiceIndex
            )
            is LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            else -> error("Unexpected llm data $value")
        }

        downstream.emit(data)
    }
}
