// Stands in for the outside agent framework's traversal filter (which paths a walk shows or hides).
package ai.solromex.rag.base.files.filter

import ai.solromex.rag.base.files.FileSystemProvider

fun interface TraversalFilter<Path> {
    suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean

    suspend fun hide(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean = !show(path, fs)

    infix fun and(other: TraversalFilter<Path>): TraversalFilter<Path> =
        TraversalFilter { path, fs -> show(path, fs) && other.show(path, fs) }

    companion object {
        fun <Path> any(): TraversalFilter<Path> = TraversalFilter { _, _ -> true }
    }
}
