package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

/** Named-entity annotation of sentences. */
object NerAPI {
    /**
     * Groups the versions of the annotate endpoint.
     */
    object Annotate {
        object V1 : API {
            override val path: String = "/meta/ner/annotate/v1"
            override val httpMethod: HttpMethod = HttpMethod.Post

            /** A null version leaves the choice of the annotator's version to the server. */
            @Serializable
            data class Request(val language: Language, val sentences: List<String>, val version: String? = null)

            /**
             * The annotated sentences sit in one list field, so the reply is a JSON object.
             */
            @Serializable
            data class Response(val annotations: List<SentenceWithNERAnnotations>)
        }
    }
}
