package ai.grazie.code.files.model

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the paths that the workspace does not exclude.
private class TraverseAllProjectFilesFromCollector<T>(
    private val collector: FlowCollector<T>,
    private val workspaceProvider: WorkspaceProvider<T>,
) : FlowCollector<T> {
    /**
     * Each path costs one suspend call to the workspace provider before it reaches the downstream
     * collector.
     */
    override suspend fun emit(value: T) {
        if (!workspaceProvider.isExcluded(value)) {
            collector.emit(value)
        }
    }
}
