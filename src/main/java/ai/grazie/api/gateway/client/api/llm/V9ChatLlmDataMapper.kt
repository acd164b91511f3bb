/*
 * Final mapping step of a V9 chat stream. Each untyped value is cast to V9 LLMData and converted
 * field by field into the generic LLMStreamData the wrapped collector takes, one output per input.
 * Text and tool-call chunks keep their choice index and thought signature. Quota metadata carries
 * its updated and spent values, and finish metadata carries its reason and choice index. Unknown
 * metadata becomes the single LLMStreamUnknownMetaData object.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import kotlinx.coroutines.flow.FlowCollector

// Maps V9 chat stream data to the generic LLM stream data types.
class V9ChatLlmDataMapper<T>(
    private val collector: FlowCollector<LLMStreamData>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value of any other type fails here with ClassCastException.
        val llmData = value as ChatModels.Stream.V9.LLMData
        // The else branch throws IllegalStateException naming the value, so an unlisted V9 subtype
        // stops the stream rather than being silently skipped.
        val streamData = when (llmData) {
            is ChatModels.Stream.V9.LLMData.Content -> LLMStreamText(
                llmData.content,
                llmData.choiceIndex,
                llmData.thoughtSignature
            )
            is ChatModels.Stream.V9.LLMData.ToolCall -> LLMStreamToolCall(
                llmData.choiceIndex,
                llmData.parallelToolIndex,
                llmData.id,
                llmData.name,
                llmData.content,
                llmData.thoughtSignature
            )
            is ChatModels.Stream.V9.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                llmData.updated,
                llmData.spent
            )
            is ChatModels.Stream.V9.LLMData.FinishMetadata -> LLMStreamFinishMetaData(
                llmData.reason,
                llmData.choiceIndex
            )
            is ChatModels.Stream.V9.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            else -> error("Unexpected llm data $llmData")
        }

        // Reached only after the mapping succeeds; if a branch above throws, nothing is emitted
        // for that value.
        collector.emit(streamData)
    }
}
