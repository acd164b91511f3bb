/*
 * Converts each Responses V8 stream item into the client's LLMStreamData model and passes it to
 * the wrapped collector, producing one output for each input. Fields are copied across by name. An
 * item of a kind not handled here stops the flow with an IllegalStateException from error.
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

class ResponsesMapCollector<T>(
    private val unsafeFlow: FlowCollector<LLMStreamData>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException for a value of another type before any
        // branch runs. The else branch catches any LLMData subtype that is not matched above.
        val result: LLMStreamData = when (val llmData = value as ResponsesModels.Stream.V8.LLMData) {
            is ResponsesModels.Stream.V8.LLMData.Content -> LLMStreamText(
                content = llmData.content,
                choiceIndex = llmData.choiceIndex
            )
            is ResponsesModels.Stream.V8.LLMData.ToolCall -> LLMStreamToolCall(
                choiceIndex = llmData.choiceIndex,
                parallelToolIndex = llmData.parallelToolIndex,
                id = llmData.id,
                name = llmData.name,
                content = llmData.content
            )
            is ResponsesModels.Stream.V8.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                updated = llmData.updated,
                spent = llmData.spent
            )
            is ResponsesModels.Stream.V8.LLMData.FinishMetadata -> LLMStreamFinishMetaData(
                reason = llmData.reason,
                choiceIndex = llmData.choiceIndex
            )
            is ResponsesModels.Stream.V8.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            is ResponsesModels.Stream.V8.LLMData.ReasoningData -> LLMStreamReasoningData(
                id = llmData.id,
                summary = llmData.summary.map {
                    // Each summary entry becomes a new ReasoningSummary with the same type and
                    // text, and list order is kept. An empty summary gives an empty list.
                    LLMStreamReasoningData.ReasoningSummary(
                        type = it.type,
                        text = it.text
                    )
                },
                encryptedContent = llmData.encryptedContent,
                status = llmData.status,
                summaryPart = llmData.summaryPart
            )
            else -> error("Unexpected llm data $llmData")
        }

        // Emission happens only after mapping has succeeded, so an item that fails sends nothing
        // downstream.
        unsafeFlow.emit(result)
    }
}
