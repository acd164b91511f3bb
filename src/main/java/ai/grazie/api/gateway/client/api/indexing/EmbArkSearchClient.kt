/*
 * Sends code-search requests to a remote search API and decodes the replies. Each call builds a
 * request object for a SearchAPI endpoint and sends it through the inherited sendAndGet, or plain
 * get for the enabled check. The request is encoded with the client's json and default
 * RequestOptions, and the response body is then parsed. Apart from the mutable annotation logger,
 * this class keeps no state of its own, so calls are independent and need no set order.
 */
package ai.grazie.api.gateway.client.api.indexing

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.IndexAvailability
import ai.grazie.code.indexing.model.client.StableSearchClient
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.IndexedRepository
import ai.grazie.code.indexing.model.search.SearchContext
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchFilter
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.indexing.server.api.SearchAPI
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import ai.grazie.utils.json.JSON

/**
 * Server, auth type, HTTP client and json go straight to SuspendableCloudClient; annotationLogger
 * is the only property declared here and can be reassigned after construction.
 */
class EmbArkSearchClient(server: String, authType: AuthType?, httpClient: SuspendableHTTPClient, json: JSON, override var annotationLogger: AnnotationLogger) : SuspendableCloudClient(server, authType, httpClient, json), StableSearchClient {

    // Responses are decoded with the default JSON instance, not the client's one
    override suspend fun getIndices(repository: String, indexAlias: IndexAlias?): List<IndexAvailability> {
        val response = sendAndGet(SearchAPI.Indices.GetIndices, json, SearchAPI.Indices.GetIndices.Request(repository, indexAlias), RequestOptions())
        // content!! throws a NullPointerException when the response has no body; only the indices
        // list is taken from the wrapper.
        return JSON.Default.parse(SearchAPI.Indices.GetIndices.Response.serializer(), response.content!!).indices
    }

    override suspend fun getRepositories(indexAlias: IndexAlias, repos: IterablePage<String>, query: String?): IterableWithNext<IndexedRepository> {
        // The request takes its arguments as repos, query, indexAlias, a different order from this
        // method's signature, so they must stay matched by type when edited.
        val response = sendAndGet(SearchAPI.Repository.GetRepositories, json, SearchAPI.Repository.GetRepositories.Request(repos, query, indexAlias), RequestOptions())
        return JSON.Default.parse(SearchAPI.Repository.GetRepositories.Response.serializer(), response.content!!).indexedRepositories
    }

    override suspend fun search(
        indexAlias: IndexAlias,
        text: String,
        repository: String,
        maxResults: Int,
        minScore: Double,
        pathFilter: String?,
        logAllowed: Boolean,
        searchPipelineConfig: SearchPipelineConfig,
        step: Int,
        candidatesWithContent: List<SearchResultWithContent>?,
        filter: SearchFilter?,
        context: SearchContext?,
    ): SearchResponse {
        // After the first three positional arguments, everything is passed by name;
        // candidatesWithContent, filter and context may be null and are forwarded unchanged.
        val response = sendAndGet(SearchAPI.Search, json, SearchAPI.Search.Request(indexAlias, text, repository, maxResults = maxResults, minScore = minScore, pathFilter = pathFilter,
            logAllowed = logAllowed, searchPipelineConfig = searchPipelineConfig, step = step, candidatesWithContent = candidatesWithContent, filter = filter, context = context), RequestOptions())
        return JSON.Default.parse(SearchAPI.Search.Response.serializer(), response.content!!)
            .searchResponse
    }

    override suspend fun searchDependencies(
        indexAlias: IndexAlias,
        text: String,
        dependencies: List<DependencyId>,
        maxResults: Int,
        minScore: Double,
        logAllowed: Boolean,
        searchPipelineConfig: SearchPipelineConfig
    ): SearchDependenciesResponse {
        val response = sendAndGet(
            SearchAPI.SearchDependencies,
            json,
            SearchAPI.SearchDependencies.Request(indexAlias, text, dependencies, maxResults, minScore, logAllowed, searchPipelineConfig),
            RequestOptions(),
        )
        // Unlike the other calls, the body is decoded straight into SearchDependenciesResponse,
        // with no endpoint-specific wrapper to unwrap.
        return JSON.Default.parse(SearchDependenciesResponse.serializer(), response.content!!)
    }

    override suspend fun checkEmbarkEnabled(): Boolean {
        // Only the endpoint is sent, with no request object; a missing body fails at content!!.
        val response = get(SearchAPI.CheckEmbarkEnabled)
        return JSON.Default.parse(SearchAPI.CheckEmbarkEnabled.Response.serializer(), response.content!!).enabled
    }
}
