/*
 * Describes three POST endpoints that share one serializable Request and the Embeddings response,
 * so a TypedApi client can call any of them with the same request and differ only by path.
 */
package ai.grazie.indexing.provider.api

import ai.grazie.code.indexing.model.embedding.Embeddings
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import kotlinx.serialization.Serializable
import kotlin.reflect.typeOf

object EmbeddingsAPI {

    @Serializable
    data class Request(val input: List<String>, val dimensions: Int, val task: String)

    object Compute : TypedApi<Request, Embeddings> {
        override val httpMethod: HttpMethod = HttpMethod.Post

        override val path: String = "/indexing/embeddings/qwen/compute"

        /**
         * typeOf keeps the full KType, generic arguments included, alongside the KClass.
         */
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)

        override val responseType: TypeInfo<Embeddings> = TypeInfo(typeOf<Embeddings>(), Embeddings::class)
    }

    object Retrieve : TypedApi<Request, Embeddings> {
        override val httpMethod: HttpMethod = HttpMethod.Post

        override val path: String = "/indexing/embeddings/qwen/retrieve"

        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)

        override val responseType: TypeInfo<Embeddings> = TypeInfo(typeOf<Embeddings>(), Embeddings::class)
    }

    object Backend : TypedApi<Request, Embeddings> {
        override val httpMethod: HttpMethod = HttpMethod.Post

        /**
         * Unlike Compute and Retrieve, this path has no indexing prefix.
         */
        override val path: String = "/embeddings"

        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)

        override val responseType: TypeInfo<Embeddings> = TypeInfo(typeOf<Embeddings>(), Embeddings::class)
    }
}
