/*
 * Defines the streamed question-answering endpoint: a query goes out as the request, and each
 * event of the server-sent stream decodes into one Response chunk.
 */
package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.serialization.Serializable

/** Question answering, streamed. */
object QaAPI {
    object Answer {
        object V2 : API {
            override val path: String = "/meta/qa/answer/v2"
            override val httpMethod: HttpMethod = HttpMethod.Post
            /**
             * Marks the call as a stream, so it gets the longer stream timeout when the options
             * set none.
             */
            override val isSse: Boolean = true

            @Serializable
            data class Request(val query: String)

            /** One piece of the answer; it is its own stream event. */
            @Serializable
            data class Response(val chunk: String) : Data<Response> {
                override val data: Response get() = this
            }
        }
    }
}
