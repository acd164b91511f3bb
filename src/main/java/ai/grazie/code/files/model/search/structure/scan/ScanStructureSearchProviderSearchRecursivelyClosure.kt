/*
 * Runs as the body of a flow builder for a scan-based structure search, handling one path per
 * invocation. It hands each child to the provider's searchRecursively and re-emits that flow in
 * list order, so the stream is depth-first with every parent emitted before its children.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Emits the path if it matches the query, then descends into its children.
internal class ScanStructureSearchProviderSearchRecursivelyClosure<Path>(
    private val filter: TraversalFilter<Path>,
    private val path: Path,
    private val provider: ScanStructureSearchProvider<Path>,
    private val query: suspend (Path) -> Boolean,
) : suspend (FlowCollector<StructureSearchProvider.PathMatch<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<StructureSearchProvider.PathMatch<Path>>) {
        // A hidden path is neither reported nor descended into, so the filter prunes whole
        // subtrees.
        if (filter.hide(path, provider.fs)) return

        if (query(path)) {
            collector.emit(StructureSearchProvider.PathMatch(path))
        }

        if (!provider.fs.isDirectory(path)) return

        // Cancellation is rethrown so the search still stops when its coroutine is cancelled. Any
        // other listing failure is logged and treated as an empty directory, so one unreadable
        // folder does not abort the scan.
        val children =
            try {
                provider.fs.list(path)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                ScanStructureSearchProvider.logger.warn(e) { "Failed to list directory ${path}: ${e.message}" }
                emptyList()
            }

        for (child in children) {
            collector.emitAll(provider.searchRecursively(child, query, filter))
        }
    }
}
