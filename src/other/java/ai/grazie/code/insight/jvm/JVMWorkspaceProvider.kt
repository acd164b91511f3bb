package ai.grazie.code.insight.jvm

import ai.grazie.code.insight.model.WorkspaceProvider
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * A simple workspace provider that works with multiple disconnected file-system roots
 */
class JVMWorkspaceProvider(
    private val roots: Set<File>,
    private val dirsToIgnore: Regex? = null
) : WorkspaceProvider<File> {
    /**
     * Construction fails on the first root that is not an existing directory; an empty set passes
     * and then no path has a root.
     */
    init {
        roots.forEach {
            require(it.isDirectory) { "$it is not a directory" }
        }
    }

    override suspend fun findWorkspaceRoot(path: File): File? {
        val pathToFind = path.canonicalFile.toPath()
        // Compares canonical paths name by name as prefixes; with nested roots, the set's
        // iteration order decides which one is returned.
        return roots.find { pathToFind.startsWith(it.canonicalFile.toPath()) }
    }

    override suspend fun workspaceRoots(): Flow<File> = roots.asFlow()

    override suspend fun isExcluded(path: File): Boolean {
        // The regex must match the whole file name, not the path.
        return path.isHidden || dirsToIgnore?.matches(path.name) == true
    }
}
