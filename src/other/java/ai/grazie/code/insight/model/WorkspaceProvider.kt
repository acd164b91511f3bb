/*
 * Declares a workspace abstraction over a generic path type: finding a path's root, streaming
 * roots, and searching files.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface WorkspaceProvider<Path> {
    interface FileSearch<out Path> {
        enum class Type {
            Files,
            Directories,
            FilesAndDirectories
        }

        suspend fun searchFiles(pathQuery: List<String>, type: Type, limit: Int): Flow<Path>
    }

    suspend fun findWorkspaceRoot(path: Path): Path?
    suspend fun workspaceRoots(): Flow<Path>

    /**
     * Defaults to false, so nothing is excluded unless overridden.
     */
    suspend fun isExcluded(path: Path): Boolean = false
}
