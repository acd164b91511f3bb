/*
 * Gives the V8 and V9 streaming responses endpoints the same two types each: a Request that reuses
 * ChatModels.Message, and a sealed LLMData of reply items tagged on the wire by their SerialName.
 * Each item is itself a Data whose data is the item, so the stream parser returns it as decoded,
 * without a DataEvent wrapper. Unlike the chat stream items of the same versions, these items
 * carry no thoughtSignature and add ReasoningData.
 */
package ai.grazie.llm.api.model

import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.credits.Credits
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request and stream item types of the responses endpoints, by version. */
object ResponsesModels {
    object Stream {
        object V8 {
            /** A conversation for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<ChatModels.Message>) : BaseRequest

            /** One item of the reply. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                /**
                 * Returning this is what lets the stream parser's Data check pass the item through
                 * unwrapped.
                 */
                override val data: LLMData get() = this

                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int) : LLMData()

                /**
                 * Both id and name are nullable, so a call item may arrive without either of them.
                 */
                @Serializable
                @SerialName("ToolCall")
                data class ToolCall(
                    val choiceIndex: Int,
                    val parallelToolIndex: Int,
                    val id: String?,
                    val name: String?,
                    val content: String,
                ) : LLMData()

                @Serializable
                @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Credits, val spent: Credits) : LLMData()

                /**
                 * reason is a plain string; no set of allowed values is checked here.
                 */
                @Serializable
                @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: String, val choiceIndex: Int) : LLMData()

                /** Metadata of a kind this version does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                data object UnknownMetadata : LLMData()

                /**
                 * Only id and summary are required. The other three default to null, so an item
                 * that lacks them still decodes.
                 */
                @Serializable
                @SerialName("ReasoningData")
                data class ReasoningData(
                    val id: String,
                    val summary: List<Summary>,
                    val encryptedContent: String? = null,
                    val status: String? = null,
                    val summaryPart: Int? = null,
                ) : LLMData() {
                    /**
                     * Both fields are required; a summary entry missing either one fails decoding
                     * of the whole item.
                     */
                    @Serializable
                    data class Summary(val type: String, val text: String)
                }
            }
        }

        /**
         * Same shapes as V8, kept as separate types so that each version's wire format can change
         * on its own.
         */
        object V9 {
            /** A conversation for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<ChatModels.Message>) : BaseRequest

            /** One item of the reply. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                override val data: LLMData get() = this

                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int) : LLMData()

                @Serializable
                @SerialName("ToolCall")
                data class ToolCall(
                    val choiceIndex: Int,
                    val parallelToolIndex: Int,
                    val id: String?,
                    val name: String?,
                    val content: String,
                ) : LLMData()

                @Serializable
                @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Credits, val spent: Credits) : LLMData()

                @Serializable
                @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: String, val choiceIndex: Int) : LLMData()

                /** Metadata of a kind this version does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                data object UnknownMetadata : LLMData()

                /**
                 * Same defaults as in V8: encryptedContent, status and summaryPart may be absent.
                 */
                @Serializable
                @SerialName("ReasoningData")
                data class ReasoningData(
                    val id: String,
                    val summary: List<Summary>,
                    val encryptedContent: String? = null,
                    val status: String? = null,
                    val summaryPart: Int? = null,
                ) : LLMData() {
                    @Serializable
                    data class Summary(val type: String, val text: String)
                }
            }
        }
    }
}
