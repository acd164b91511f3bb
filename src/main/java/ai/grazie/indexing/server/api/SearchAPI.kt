/*
 * Declares the HTTP endpoints of code search as TypedApi objects. Each endpoint pairs a path and
 * an HTTP method with serializable request and response types, which typeInfo captures for sending
 * and decoding. CheckEmbarkEnabled is a UnitTypedApi and has no request type. Nested objects such
 * as Indices and Repository only group their endpoints under one name.
 */
package ai.grazie.indexing.server.api

import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.IndexAvailability
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.IndexedRepository
import ai.grazie.code.indexing.model.search.SearchContext
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchFilter
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.UnitTypedApi
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import kotlinx.serialization.Serializable

/** Endpoints of the semantic code search (EmbArk) over indexed repositories. */
object SearchAPI {
    object Indices {
        /** The indices of one repository (of one alias when given) with their snapshots. */
        object GetIndices : TypedApi<GetIndices.Request, GetIndices.Response> {
            override val requestType: TypeInfo<Request> = typeInfo()
            override val responseType: TypeInfo<Response> = typeInfo()
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/indexing/search/indices"

            @Serializable
            data class Request(val repository: String, val indexAlias: IndexAlias? = null)

            @Serializable
            data class Response(val indices: List<IndexAvailability>)
        }
    }

    object Repository {
        /** One page of the repositories indexed in an index, optionally only those whose name contains the query. */
        object GetRepositories : TypedApi<GetRepositories.Request, GetRepositories.Response> {
            override val requestType: TypeInfo<Request> = typeInfo()
            override val responseType: TypeInfo<Response> = typeInfo()
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/indexing/search/repositories"

            /**
             * repos holds the paging of the request, and query narrows the repositories by name.
             * indexAlias has no default, so it must always be given.
             */
            @Serializable
            data class Request(val repos: IterablePage<String>, val query: String? = null, val indexAlias: IndexAlias)

            @Serializable
            data class Response(val indexedRepositories: IterableWithNext<IndexedRepository>)
        }
    }

    /** Searches one repository's index for snippets like the text. */
    object Search : TypedApi<Search.Request, Search.Response> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<Response> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        /**
         * Every path here begins with /indexing/search; this endpoint uses that prefix alone.
         */
        override val path: String = "/indexing/search"

        /**
         * Only indexAlias, text and repository are required. By default the request asks for up to
         * 10 hits of any score, with no path filter, logging off and plain search without
         * reranking; step is 0 and there are no candidates.
         */
        @Serializable
        data class Request(
            val indexAlias: IndexAlias,
            val text: String,
            val repository: String,
            val maxResults: Int = 10,
            val minScore: Double = 0.0,
            val pathFilter: String? = null,
            val logAllowed: Boolean = false,
            val searchPipelineConfig: SearchPipelineConfig = SearchPipelineConfig.searchOnly,
            val step: Int = 0,
            val candidatesWithContent: List<SearchResultWithContent>? = null,
            val filter: SearchFilter? = null,
            val context: SearchContext? = null,
        )

        /**
         * The response wraps the SearchResponse instead of being one, unlike SearchDependencies,
         * whose reply is the bare response.
         */
        @Serializable
        data class Response(val searchResponse: SearchResponse)
    }

    /** Searches the indices of dependencies; the reply is a bare [SearchDependenciesResponse]. */
    object SearchDependencies : TypedApi<SearchDependencies.Request, SearchDependenciesResponse> {
        override val requestType: TypeInfo<Request> = typeInfo()
        override val responseType: TypeInfo<SearchDependenciesResponse> = typeInfo()
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/indexing/search/dependencies"

        /**
         * Unlike the request of Search, every field here is required: maxResults, minScore,
         * logAllowed and the pipeline have no defaults.
         */
        @Serializable
        data class Request(
            val indexAlias: IndexAlias,
            val text: String,
            val dependencies: List<DependencyId>,
            val maxResults: Int,
            val minScore: Double,
            val logAllowed: Boolean,
            val searchPipelineConfig: SearchPipelineConfig,
        )
    }

    /** Whether code search is enabled for the caller. */
    object CheckEmbarkEnabled : UnitTypedApi<CheckEmbarkEnabled.Response> {
        override val responseType: TypeInfo<Response> = typeInfo()
        /**
         * A GET with no request type: the caller sends nothing but the call itself.
         */
        override val httpMethod: HttpMethod = HttpMethod.Get
        override val path: String = "/indexing/search/enabled"

        @Serializable
        data class Response(val enabled: Boolean)
    }
}
