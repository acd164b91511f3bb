package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the paths that are files in the given file system.
private class ListDirectoryFilesCollector<T>(
    private val collector: FlowCollector<T>,
    private val fs: FileSystemProvider.ReadOnly<T>
) : FlowCollector<T> {
    /**
     * Suspends until the downstream collector accepts the value; non-file paths are dropped
     * silently, never forwarded.
     */
    override suspend fun emit(value: T) {
        if (fs.isFile(value)) {
            collector.emit(value)
        }
    }
}
