/*
 * Translates each V9 responses stream item into the matching generic LLM stream data object and
 * emits it to the wrapped collector, one output for each input, in the same order. Content, tool
 * calls, quota, finish, reasoning and unknown metadata each have a case. Any other subtype makes
 * emit throw an IllegalStateException, which stops the collection.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData

import kotlinx.coroutines.flow.FlowCollector

// Converts V9 responses stream items into generic LLM stream data.
class LlmAPIClientV9ResponsesMapCollector<T>(private val unsafeFlow: FlowCollector<T>) : FlowCollector<ResponsesModels.Stream.V9.LLMData> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(it: ResponsesModels.Stream.V9.LLMData) {
        // Most fields are passed by position, so the argument order for LLMStreamText,
        // LLMStreamToolCall, quota and finish data must match their declarations. Reasoning
        // summaries are rebuilt one by one into LLMStreamReasoningData.ReasoningSummary.
        // UnknownMetadata becomes LLMStreamUnknownMetaData with none of its fields carried over.
        unsafeFlow.emit(
            when (it) {
                is ResponsesModels.Stream.V9.LLMData.Content -> LLMStreamText(it.content, it.choiceIndex)
                is ResponsesModels.Stream.V9.LLMData.ToolCall -> LLMStreamToolCall(
                    it.choiceIndex,
                    it.parallelToolIndex,
                    it.id,
                    it.name,
                    it.content
                )

                is ResponsesModels.Stream.V9.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                    it.updated,
                    it.spent
                )

                is ResponsesModels.Stream.V9.LLMData.FinishMetadata -> LLMStreamFinishMetaData(
                    it.reason,
                    it.choiceIndex
                )

                is ResponsesModels.Stream.V9.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
                is ResponsesModels.Stream.V9.LLMData.ReasoningData -> LLMStreamReasoningData(
                    id = it.id,
                    summary = it.summary.map { summary ->
                        LLMStreamReasoningData.ReasoningSummary(
                            type = summary.type,
                            text = summary.text,
                        )
                    },
                    encryptedContent = it.encryptedContent,
                    status = it.status,
                    summaryPart = it.summaryPart,
                )

                else -> error("Unexpected llm data $it")
            } as T
        )
    }
}
