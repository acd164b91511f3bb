package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.indexing.EmbArkSearchClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.code.indexing.model.search.SearchFilter
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.json.JSON

/** The gateway at [serverUrl], by service. */
class SuspendableAPIGatewayClient(
    serverUrl: String,
    authType: AuthType?,
    httpClient: SuspendableHTTPClient = SuspendableHTTPClient(),
    json: JSON = JSON.Default,
    annotationLogger: AnnotationLogger = AnnotationLogger.None,
) {
    /**
     * Built once with the client. Every indexing() call shares this EmbArkSearchClient and its
     * HTTP client.
     */
    private val indexing = Indexing(Search(EmbArkSearchClient(serverUrl, authType, httpClient, json, annotationLogger)))

    fun indexing(): Indexing = indexing

    /**
     * Indexing and Search only nest the call path: client.indexing().search().search(...).
     */
    class Indexing(private val search: Search) {
        fun search(): Search = search
    }

    /** Code search over the gateway's indices of repositories. */
    class Search(private val client: EmbArkSearchClient) {
        /** The [topK] best snippets for [query] in the code-block index of repository [repos]. */
        suspend fun search(query: String, repos: String, topK: Int, revisionsFilter: SearchFilter? = null): SearchResponse =
            client.search(text = query, repository = repos, maxResults = topK, filter = revisionsFilter)
    }
}
