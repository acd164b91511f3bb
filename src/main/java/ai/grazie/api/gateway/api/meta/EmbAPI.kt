package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import kotlinx.serialization.Serializable

/** Text embeddings: a JSON request, a CBOR reply. */
object EmbAPI {
    /**
     * Groups the versions of the embed endpoint. V1 is the endpoint.
     */
    object Embed {
        object V1 : API {
            override val path: String = "/meta/emb/embed/v1"
            override val httpMethod: HttpMethod = HttpMethod.Post

            /**
             * The model may be left out because it defaults to null.
             */
            @Serializable
            data class Request(val texts: List<String>, val model: String? = null)

            /** One vector per text, in the order of the request. */
            @Serializable
            data class Response(val embeddings: List<List<Double>>)
        }
    }
}
