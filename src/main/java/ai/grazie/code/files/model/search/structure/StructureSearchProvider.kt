/*
 * Searches a path tree from a given root, streaming each path the query accepts as a flow,
 * optionally pruned by a traversal filter.
 */
package ai.grazie.code.files.model.search.structure

import ai.solromex.rag.base.files.filter.TraversalFilter

import kotlinx.coroutines.flow.Flow

interface StructureSearchProvider<TPath> {
    data class PathMatch<TPath>(
        val path: TPath,
    )

    suspend fun search(
        path: TPath,
        filter: TraversalFilter<TPath> = TraversalFilter.any(),
        query: (TPath) -> Boolean,
    ): Flow<PathMatch<TPath>>
}
