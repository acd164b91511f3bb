/*
 * Searches a read-only file system tree for the paths a predicate accepts. search wraps the
 * caller's plain predicate in a suspend lambda and hands it to searchRecursively. That method
 * builds a cold flow from a closure holding the filter, the start path, this provider and the
 * query, so the walk runs only when the flow is collected.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Walks the tree under a path depth-first and emits the paths the query accepts. */
class ScanStructureSearchProvider<Path>(val fs: FileSystemProvider.ReadOnly<Path>) : StructureSearchProvider<Path> {
    override suspend fun search(
        path: Path,
        filter: TraversalFilter<Path>,
        query: (Path) -> Boolean,
    ): Flow<StructureSearchProvider.PathMatch<Path>> = searchRecursively(path, { query(it) }, filter)

    internal fun searchRecursively(
        path: Path,
        query: suspend (Path) -> Boolean,
        filter: TraversalFilter<Path>,
    ): Flow<StructureSearchProvider.PathMatch<Path>> =
        flow(ScanStructureSearchProviderSearchRecursivelyClosure(filter, path, this, query))

    internal companion object {
        val logger = KotlinLogging.logger { }
    }
}
