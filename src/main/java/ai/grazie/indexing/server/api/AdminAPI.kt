/*
 * Declares one admin endpoint: a POST to /indexing/admin/repos-usage that takes a customer code
 * and returns repository usage entries.
 */
package ai.grazie.indexing.server.api

import ai.grazie.code.indexing.model.repository.RepositoryUsage
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import kotlinx.serialization.Serializable
import kotlin.reflect.typeOf

object AdminAPI {

    object GetReposUsage : TypedApi<GetReposUsage.Request, GetReposUsage.Response> {
        @Serializable
        data class Request(
            val customerCode: String
        )

        @Serializable
        data class Response(
            val repos: List<RepositoryUsage>
        )

        /**
         * typeOf keeps the full generic type of each body, and the class reference gives its raw
         * class.
         */
        override val requestType = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType = TypeInfo(typeOf<Response>(), Response::class)
        override val httpMethod = HttpMethod.Post
        override val path = "/indexing/admin/repos-usage"
    }
}
