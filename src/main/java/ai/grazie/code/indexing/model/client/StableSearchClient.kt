/*
 * Declares the coroutine-based contract for querying code indices: listing indexed repositories,
 * searching one repository or a set of dependencies, and reading index availability. Both search
 * calls default to the ProductionIndices.CodeBlocks alias and the SearchPipelineConfig.searchOnly
 * pipeline, so callers pass only the text and target unless they need another index or pipeline.
 */
package ai.grazie.code.indexing.model.client

import ai.grazie.code.indexing.model.IndexAlias
import ai.grazie.code.indexing.model.IndexAvailability
import ai.grazie.code.indexing.model.ProductionIndices
import ai.grazie.code.indexing.model.search.DependencyId
import ai.grazie.code.indexing.model.search.IndexedRepository
import ai.grazie.code.indexing.model.search.SearchContext
import ai.grazie.code.indexing.model.search.SearchDependenciesResponse
import ai.grazie.code.indexing.model.search.SearchFilter
import ai.grazie.code.indexing.model.search.SearchPipelineConfig
import ai.grazie.code.indexing.model.search.SearchResponse
import ai.grazie.code.indexing.model.search.SearchResultWithContent
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext

interface StableSearchClient {
    suspend fun getRepositories(
        indexAlias: IndexAlias = ProductionIndices.CodeBlocks,
        repos: IterablePage<String>,
        query: String? = null,
    ): IterableWithNext<IndexedRepository>

    /**
     * Defaults return at most 10 results with minScore 0.0, no path filter and logging off; step,
     * candidatesWithContent, filter and context are all optional, so a plain call needs only text
     * and repository.
     */
    suspend fun search(
        indexAlias: IndexAlias = ProductionIndices.CodeBlocks,

        text: String,
        repository: String,

        maxResults: Int = 10,
        minScore: Double = 0.0,
        pathFilter: String? = null,
        logAllowed: Boolean = false,

        searchPipelineConfig: SearchPipelineConfig = SearchPipelineConfig.searchOnly,

        step: Int = 0,

        candidatesWithContent: List<SearchResultWithContent>? = null,
        filter: SearchFilter? = null,
        context: SearchContext? = null,
    ): SearchResponse

    /**
     * Uses the same scoring defaults as search but targets a list of DependencyId values rather
     * than one repository, and takes no path filter, step or candidate inputs.
     */
    suspend fun searchDependencies(
        indexAlias: IndexAlias = ProductionIndices.CodeBlocks,

        text: String,
        dependencies: List<DependencyId>,

        maxResults: Int = 10,
        minScore: Double = 0.0,
        logAllowed: Boolean = false,

        searchPipelineConfig: SearchPipelineConfig = SearchPipelineConfig.searchOnly
    ): SearchDependenciesResponse

    /**
     * Here indexAlias defaults to null rather than to CodeBlocks as in the other calls.
     */
    suspend fun getIndices(
        repository: String,
        indexAlias: IndexAlias? = null
    ): List<IndexAvailability>

    suspend fun checkEmbarkEnabled(): Boolean
}
