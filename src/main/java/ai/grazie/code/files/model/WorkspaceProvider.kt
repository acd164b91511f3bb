/*
 * Finds workspace roots and tells which paths are excluded, for any path type.
 */
package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow

public interface WorkspaceProvider<Path> {
    public suspend fun findWorkspaceRoot(path: Path): Path?
    public suspend fun workspaceRoots(): Flow<Path>

    /**
     * By default no path is excluded.
     */
    public suspend fun isExcluded(path: Path): Boolean = false
}
