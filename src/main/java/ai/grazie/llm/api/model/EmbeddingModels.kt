/*
 * Gives each endpoint version its own Request and Response pair. All three have the same shape: a
 * profile with texts in, and embeddings out. The profile is a var, as BaseRequest requires, so it
 * can be reassigned after the request is built.
 */
package ai.grazie.llm.api.model

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

/** Request and reply of the embedding endpoints, by version: one vector per text. */
object EmbeddingModels {
    object V1 {
        @Serializable
        data class Request(override var profile: LLMProfileID, val texts: List<String>) : BaseRequest

        @Serializable
        data class Response(val embeddings: List<DoubleTextEmbedding>)
    }

    object V2 {
        @Serializable
        data class Request(override var profile: LLMProfileID, val texts: List<String>) : BaseRequest

        @Serializable
        data class Response(val embeddings: List<DoubleTextEmbedding>)
    }

    object V9 {
        @Serializable
        data class Request(override var profile: LLMProfileID, val texts: List<String>) : BaseRequest

        @Serializable
        data class Response(val embeddings: List<DoubleTextEmbedding>)
    }
}
