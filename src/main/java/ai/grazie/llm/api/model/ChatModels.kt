package ai.grazie.llm.api.model

import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.llm.credits.Credits
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request and stream item types of the chat endpoints, by version. */
object ChatModels {
    /** One message of a chat: its role ("system", "user", "assistant") and text. */
    @Serializable
    data class Message(val role: String, val content: String)

    /**
     * Each version has its own classes, so one version's wire format can change without touching
     * the others.
     */
    object Stream {
        object V3 {
            /**
             * Same fields as the later versions' requests; only the reply types differ.
             */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One piece of the reply's text. */
            @Serializable
            data class Response(val content: String)
        }

        object V5 {
            /** A chat for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One item of the reply: text or a function call. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                /**
                 * Each item is its own payload, so one stream event decodes to one item.
                 */
                override val data: LLMData get() = this

                /**
                 * The SerialName is the type tag written with each item. Changing it breaks
                 * decoding of streams that use the old tag.
                 */
                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int) : LLMData()

                /**
                 * choiceIndex tells which choice of the reply the piece belongs to.
                 */
                @Serializable
                @SerialName("FunctionCall")
                data class FunctionCall(val name: String?, val content: String, val choiceIndex: Int) : LLMData()
            }
        }

        object V6 {
            /** A chat for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One item of the reply: text, a function call or the credits it cost. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                override val data: LLMData get() = this

                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int) : LLMData()

                @Serializable
                @SerialName("FunctionCall")
                data class FunctionCall(val name: String?, val content: String, val choiceIndex: Int) : LLMData()

                /**
                 * Both the updated and the spent credits arrive as one item, separate from the
                 * text.
                 */
                @Serializable
                @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Credits, val spent: Credits) : LLMData()
            }
        }

        object V7 {
            /** A chat for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One item of the reply. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                override val data: LLMData get() = this

                /**
                 * thoughtSignature defaults to null, so items sent without it still decode.
                 */
                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int, val thoughtSignature: String? = null) : LLMData()

                @Serializable
                @SerialName("FunctionCall")
                data class FunctionCall(val name: String?, val content: String, val choiceIndex: Int, val thoughtSignature: String? = null) : LLMData()

                @Serializable
                @SerialName("QuotaMetadata")
                data class QuotaMetadata(val updated: Credits, val spent: Credits) : LLMData()

                /**
                 * Sent per choice, naming why that choice ended.
                 */
                @Serializable
                @SerialName("FinishMetadata")
                data class FinishMetadata(val reason: String, val choiceIndex: Int) : LLMData()

                /** Metadata of a kind this version does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                data object UnknownMetadata : LLMData()
            }
        }

        object V8 {
            /** A chat for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One item of the reply. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                override val data: LLMData get() = this

                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int, val thoughtSignature: String? = null) : LLMData()

                /**
                 * Tool calls replace function calls from V8 on. parallelToolIndex tells apart
                 * several calls in one choice; id and name may be absent.
                 */
                @Serializable
                @SerialName("ToolCall")
                data class ToolCall(
                    val choiceIndex: Int,
                    val parallelToolIndex: Int,
                    val id: String?,
                    val name: String?,
                    val content: String,
                    val thoughtSignature: String? = null,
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
            }
        }

        /**
         * Same fields as V8, but its own classes; changing one leaves the other's format as is.
         */
        object V9 {
            /** A chat for [profile]. */
            @Serializable
            data class Request(override var profile: LLMProfileID, val messages: List<Message>) : BaseRequest

            /** One item of the reply. Each item is its own stream event. */
            @Serializable
            sealed class LLMData : Data<LLMData> {
                override val data: LLMData get() = this

                @Serializable
                @SerialName("Content")
                data class Content(val content: String, val choiceIndex: Int, val thoughtSignature: String? = null) : LLMData()

                @Serializable
                @SerialName("ToolCall")
                data class ToolCall(
                    val choiceIndex: Int,
                    val parallelToolIndex: Int,
                    val id: String?,
                    val name: String?,
                    val content: String,
                    val thoughtSignature: String? = null,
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
            }
        }
    }
}
