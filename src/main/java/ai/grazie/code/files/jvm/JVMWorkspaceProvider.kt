/*
 * Treats a fixed set of root paths as the workspace and leaves exclusion to a TraversalFilter
 * checked against the read-only JVM file system.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import java.nio.file.Path
import kotlin.io.path.absolute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.withContext

/** Workspace of the given roots; a path is excluded when [traversalFilter] hides it. */
class JVMWorkspaceProvider(
    roots: Set<Path>,
    private val traversalFilter: TraversalFilter<Path> = TraversalFilter.any(),
) : WorkspaceProvider<Path> {
    /**
     * Each key is the absolute, normalized form of a root, so `..` segments and relative forms are
     * resolved. Each value keeps the root as it was given, and workspaceRoots returns those
     * values. Roots that normalize to the same path keep only the last one.
     */
    internal val normalizedToOriginalRoots: Map<Path, Path> = roots.associateBy { it.absolute().normalize() }

    override suspend fun findWorkspaceRoot(path: Path): Path? =
        withContext(Dispatchers.IO, JVMWorkspaceProviderFindWorkspaceRootClosure2(path, this))

    override suspend fun workspaceRoots(): Flow<Path> = normalizedToOriginalRoots.values.asFlow()

    override suspend fun isExcluded(path: Path): Boolean = traversalFilter.hide(path, JVMFileSystemProvider.ReadOnly)
}
