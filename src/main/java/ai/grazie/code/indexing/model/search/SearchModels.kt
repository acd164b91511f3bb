package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

/** Where a hit is: a file of the repository and the character range of the snippet in it. */
@Serializable
data class SourcePosition(val relativePath: String, val startOffset: UInt, val endOffset: UInt)

/** One hit of a search, in [repository]. */
@Serializable
data class SearchResult(val repository: String, val sourcePosition: SourcePosition, val score: Double)

/** A hit with the text of its snippet. */
@Serializable
data class SearchResultWithContent(val result: SearchResult, val content: String)

/** The hits of a search, best first. */
@Serializable
data class SearchResponse(val res: List<SearchResult>)

/** The hits of a search over dependencies, best first. */
@Serializable
data class SearchDependenciesResponse(val res: List<SearchResult>)

/** A dependency, by name and version. */
@Serializable
data class DependencyId(val dependency: String, val version: String)

/** A repository with an index. */
@Serializable
data class IndexedRepository(val repository: String, val revisions: List<String>)

/** Which revision a search is made from. */
@Serializable
data class SearchContext(val commitSha: String? = null, val committerDate: Long? = null, val branch: String? = null)

/** The steps of a search after finding candidates (none: plain search). */
@Serializable
data class SearchPipelineConfig(val rerank: Boolean = false) {
    /**
     * searchOnly equals the default config, with reranking off.
     */
    companion object {
        val searchOnly: SearchPipelineConfig = SearchPipelineConfig()
    }
}
