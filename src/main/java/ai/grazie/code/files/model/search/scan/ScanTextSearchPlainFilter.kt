/*
 * Shows a path to the traversal only if the workspace provider does not exclude it; nothing else
 * is checked or stored.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

internal class ScanTextSearchPlainFilter<Path>(private val workspaceProvider: WorkspaceProvider<Path>) :
    TraversalFilter<Path> {
    /**
     * The fs parameter is unused, so reading the file never affects the decision.
     */
    override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean =
        !workspaceProvider.isExcluded(path)
}
