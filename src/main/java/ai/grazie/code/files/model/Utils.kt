package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider.ReadOnly
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.yield

/**
 * Traverser that crawls a workspace level by level and yields the files of the visited directories.
 *
 * The traverser starts from [startDirs] and also explores the parent dir of a visited directory when it belongs to a workspace.
 *
 * @param startDirs directories to start from
 * @param fs abstraction over the underlying file system
 * @param workspaceProvider decides which paths are excluded and where workspace roots are
 * @return [Flow] of files in the traversed directories that are not excluded by [workspaceProvider].
 */
suspend fun <Path> traverseAllProjectFilesFrom(
    startDirs: List<Path>,
    fs: ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> {
    // Files are listed directory by directory in traversal order; flatMapConcat finishes one
    // directory before starting the next.
    return traverseAllProjectDirectoriesFrom(startDirs, fs, workspaceProvider)
        .flatMapConcat { dir -> listDirectoryFiles(dir, fs).filter { !workspaceProvider.isExcluded(it) } }
}



/**
 * Breadth-first walk over directories that yields each directory once, reaching subdirectories and
 * workspace parents of the directories it visits.
 */
suspend fun <Path> traverseAllProjectDirectoriesFrom(
    startDirs: List<Path>,
    fs: ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> {
    return flow {
        val emitted = mutableSetOf<Path>()
        val bfsQueue = ArrayDeque(startDirs)

        // Queues the not yet emitted subdirectories, and the parent if it lies inside a workspace
        suspend fun Path.addNextToQueue() {
            bfsQueue.addAll(fs.list(this).filter { fs.isDirectory(it) }.filter { it !in emitted })
            val parent = fs.parent(this) ?: return
            if (parent in emitted) return
            // Only parents inside a workspace are climbed, so the walk can go upward from a start
            // dir but never past the workspace root.
            if (workspaceProvider.findWorkspaceRoot(parent) != null) {
                bfsQueue.add(parent)
            }
        }

        while (bfsQueue.isNotEmpty()) {
            // Lets cancellation and other coroutines run between directories, since a large tree
            // may otherwise loop without suspending.
            yield()
            val dir = bfsQueue.removeFirst()
            // A directory can be queued more than once before it is first visited (the emitted
            // check at enqueue time only covers already visited ones), so duplicates are dropped
            // here.
            if (dir in emitted) continue
            // Excluded directories are neither emitted nor expanded, so nothing beneath them is
            // reached through them.
            if (workspaceProvider.isExcluded(dir)) continue
            emit(dir)
            // Marked after emit, so a collector that cancels during emit leaves this directory
            // unexpanded.
            emitted.add(dir)
            dir.addNextToQueue()
        }
    }
}

/**
 * Traverser that crawls the file system level by level and yields the files, respecting the given traversal filter
 * @param fs abstraction over the underlying file system
 * @param filter filter applied to each [Path] for inclusion in traversal
 * @param roots directories to start traversal from
 * @return [Flow] of files under [roots] and not hidden by [filter].
 */
suspend fun <Path> traverseAllFilesUnder(
    roots: Set<Path>,
    fs: ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.any(),
): Flow<Path> = traverseAllDirectoriesUnder(roots, fs, filter)
    .flatMapConcat { dir -> listDirectoryFiles(dir, fs).filter { !filter.hide(it, fs) } }


/**
 * Traverser that crawls the file system level by level and yields the directories under [rootDirs].
 *
 * @param rootDirs directories to start traversal from
 * @param fs abstraction over the underlying file system
 * @param traversalFilter filter applied to each directory for inclusion in traversal
 * @return [Flow] of directories that are neither hidden nor hidden by [traversalFilter].
 */
suspend fun <Path> traverseAllDirectoriesUnder(
    rootDirs: Set<Path>,
    fs: ReadOnly<Path>,
    traversalFilter: TraversalFilter<Path> = TraversalFilter.any(),
): Flow<Path> {
    return flow {
        val emitted = mutableSetOf<Path>()
        val bfsQueue = ArrayDeque(rootDirs)

        // Queues the not yet emitted subdirectories
        suspend fun Path.addNextToQueue() {
            bfsQueue.addAll(
                fs.list(this)
                    .filter { fs.isDirectory(it) }
                    .filter { it !in emitted }
            )
        }

        while (bfsQueue.isNotEmpty()) {
            yield()
            val dir = bfsQueue.removeFirst()
            if (dir in emitted) continue
            if (traversalFilter.hide(dir, fs)) continue
            // A null metadata result does not hide the directory; only an explicit hidden flag
            // skips it.
            if (fs.metadata(dir)?.hidden == true) continue
            emit(dir)
            emitted.add(dir)
            dir.addNextToQueue()
        }
    }
}

/**
 * Lists only the direct non-directory entries of the directory, without recursing.
 */
suspend fun <Path> listDirectoryFiles(directory: Path, fs: ReadOnly<Path>): Flow<Path> {
    return fs.list(directory).asFlow().filter { !fs.isDirectory(it) }
}
