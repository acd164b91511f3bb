package ai.grazie.model.llm.data.stream

import ai.grazie.model.llm.credits.Credits

/** One item of an LLM reply stream: generated content or metadata about the reply. */
public sealed class LLMStreamData

/** Stream items that carry no generated content. */
public abstract class LLMStreamMetaData : LLMStreamData()

public data class LLMStreamText(
    val content: String,
    val choiceIndex: Int,
    val thoughtSignature: String? = null,
) : LLMStreamData()

public data class LLMStreamFunctionCall(
    val name: String?,
    val content: String,
    val choiceIndex: Int,
    val thoughtSignature: String? = null,
) : LLMStreamData()

/**
 * Pieces of tool calls are told apart by choiceIndex together with parallelToolIndex. id and name
 * are nullable, so a piece may carry only content.
 */
public data class LLMStreamToolCall(
    val choiceIndex: Int,
    val parallelToolIndex: Int,
    val id: String?,
    val name: String?,
    val content: String,
    val thoughtSignature: String? = null,
) : LLMStreamData()

public data class LLMStreamReasoningData(
    val id: String,
    val summary: List<ReasoningSummary>,
    val encryptedContent: String? = null,
    val status: String? = null,
    val summaryPart: Int? = null,
) : LLMStreamData() {
    public data class ReasoningSummary(val type: String, val text: String)
}

/** The credits left after the request ([updated]) and those it cost ([spent]). */
public data class LLMStreamQuotaMetaData(val updated: Credits, val spent: Credits) : LLMStreamMetaData()

public data class LLMStreamFinishMetaData(val reason: String, val choiceIndex: Int) : LLMStreamMetaData()

/** Metadata of a kind this model does not know. */
public object LLMStreamUnknownMetaData : LLMStreamMetaData()
