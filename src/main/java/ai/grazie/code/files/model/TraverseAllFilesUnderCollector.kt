package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the paths that the traversal filter does not hide.
private class TraverseAllFilesUnderCollector<T>(
    private val collector: FlowCollector<T>,
    private val filter: TraversalFilter<T>,
    private val fs: FileSystemProvider.ReadOnly<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Hidden paths are skipped without error. The filter is given the file system so it can
        // inspect each path.
        if (!filter.hide(value, fs)) collector.emit(value)
    }
}
