/*
 * Converts each V7 chat stream item into the client's LLMStreamData form and passes it straight
 * on, one output per input, with no state kept between calls. It wraps another FlowCollector, so
 * it can take what V7ChatSseHandleCollector emits.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData

import kotlinx.coroutines.flow.FlowCollector

class V7ChatMapCollector<T>(private val downstream: FlowCollector<LLMStreamData>) : FlowCollector<ChatModels.Stream.V7.LLMData> {
    override suspend fun emit(value: ChatModels.Stream.V7.LLMData) {
        // The when has no else branch, so it covers every V7 variant. Text and function-call items
        // keep choiceIndex and thoughtSignature. Finish metadata keeps reason and choiceIndex.
        // Unknown metadata becomes the single LLMStreamUnknownMetaData object, with nothing
        // carried over.
        downstream.emit(
            when (value) {
                is ChatModels.Stream.V7.LLMData.Content -> LLMStreamText(
                    value.content,
                    value.choiceIndex,
                    value.thoughtSignature
                )

                is ChatModels.Stream.V7.LLMData.FunctionCall -> LLMStreamFunctionCall(
                    value.name,
                    value.content,
                    value.choiceIndex,
                    value.thoughtSignature
                )

                is ChatModels.Stream.V7.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(
                    updated = value.updated,
                    spent = value.spent
                )

                is ChatModels.Stream.V7.LLMData.FinishMetadata -> LLMStreamFinishMetaData(
                    reason = value.reason,
                    choiceIndex = value.choiceIndex
                )

                is ChatModels.Stream.V7.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            }
        )
    }
}
