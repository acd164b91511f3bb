/*
 * Walks a read-only file system depth-first from a set of roots and emits paths that match either
 * a word query or a glob, as a cold Flow cut off at the caller's limit. Both public searches first
 * drop roots nested inside other roots, then recurse through the same counting walk, using the
 * caller's filter combined with the global filter. Hidden entries are skipped and not counted. The
 * walk stops after preFilterLimit visible entries across the whole recursion, matched or not, so a
 * search can yield fewer than limit results even when more exist.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.filter.absolute
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

public class ScanFileSearchProvider<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val roots: List<Path>,
    private val preFilterLimit: Int = 1000,
    private val globalFilter: TraversalFilter<Path> = TraversalFilter.any(),
) : FileSearchProvider<Path> {
    init {
        // A zero or negative limit would make every walk stop before looking at its first entry.
        require(preFilterLimit > 0) { "preFilterLimit must be > 0" }
    }

    override suspend fun searchFiles(query: List<String>, type: FileSearchProvider.Type, limit: Int, filter: TraversalFilter<Path>): Flow<Path> {
        if (query.isEmpty()) {
            return emptyFlow()
        }
        return flow {
            // The List<String> query selects the word-matching overload of searchIn; the glob
            // search below passes a TraversalFilter and gets the other one.
            searchIn(topmostRootsOnly(roots), type, query, preFilterLimit, filter and globalFilter)
        }.take(limit)
    }

    override suspend fun searchByGlob(pattern: String, type: FileSearchProvider.Type, limit: Int, caseSensitive: Boolean, filter: TraversalFilter<Path>): Flow<Path> {
        return flow {
            searchIn(topmostRootsOnly(roots), type, glob(pattern, caseSensitive).absolute(), preFilterLimit, filter and globalFilter)
        }.take(limit)
    }

    private suspend fun FlowCollector<Path>.searchIn(
        files: List<Path>,
        type: FileSearchProvider.Type,
        pathQuery: List<String>,
        preFilterLimit: Int,
        filter: TraversalFilter<Path>,
        filesTraversed: Int = 0
    ): Int {
        yield()
        // A recursive call that starts with the budget already spent returns 0, so it adds nothing
        // to its caller's count.
        if (filesTraversed >= preFilterLimit) {
            return 0
        }
        var filesTraversedLocally = 0
        for (file in files) {
            if (filter.hide(file, fs)) {
                continue
            }
            filesTraversedLocally++
            if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
                return filesTraversedLocally
            }
            if (when (type) {
                FileSearchProvider.Type.Files -> fs.isFile(file)
                FileSearchProvider.Type.Directories -> fs.isDirectory(file)
                FileSearchProvider.Type.FilesAndDirectories -> true
            }) {
                // A file is emitted if it matches relative to any root, not only the root it was
                // reached from.
                if (roots.any { matchesPathQuery(file, it, pathQuery) }) {
                    emit(file)
                }
            }
            if (fs.isDirectory(file)) {
                // Children are filtered before recursing.
                val children = fs.list(file).filter { filter.show(it, fs) }
                filesTraversedLocally += searchIn(children, type, pathQuery, preFilterLimit, filter, filesTraversed + filesTraversedLocally)
            }
        }
        return filesTraversedLocally
    }

    private suspend fun FlowCollector<Path>.searchIn(
        files: List<Path>,
        type: FileSearchProvider.Type,
        glob: TraversalFilter<Path>,
        preFilterLimit: Int,
        filter: TraversalFilter<Path>,
        filesTraversed: Int = 0
    ): Int {
        yield()
        if (filesTraversed >= preFilterLimit) {
            return 0
        }
        var filesTraversedLocally = 0
        for (file in files) {
            if (filter.hide(file, fs)) {
                continue
            }
            filesTraversedLocally++
            if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
                return filesTraversedLocally
            }
            if (when (type) {
                FileSearchProvider.Type.Files -> fs.isFile(file)
                FileSearchProvider.Type.Directories -> fs.isDirectory(file)
                FileSearchProvider.Type.FilesAndDirectories -> true
            }) {
                if (glob.show(file, fs)) {
                    emit(file)
                }
            }
            if (fs.isDirectory(file)) {
                val children = fs.list(file).filter { filter.show(it, fs) }
                filesTraversedLocally += searchIn(children, type, glob, preFilterLimit, filter, filesTraversed + filesTraversedLocally)
            }
        }
        return filesTraversedLocally
    }

    private suspend fun matchesPathQuery(file: Path, root: Path, pathQuery: List<String>): Boolean {
        val pathComponents = file.components(fs)
        val rootComponents = root.components(fs)
        // One fewer component than the root has is dropped, so the root's own last component stays
        // and its name can match query words. For a root with 3 components and a file with 5, 2
        // are dropped and 3 remain.
        val pathWordsInRoot = pathComponents.drop((rootComponents.size - 1).coerceAtLeast(0)).flatMap { it.toWords() }
        val leftQueryWords = pathQuery.flatMap { it.toWords() }.toMutableList()
        if (leftQueryWords.isEmpty()) {
            return false
        }
        // Query words must appear in order as prefixes of path words, and each path word can
        // satisfy at most one. For the query "src main" and the words src, util, main, kt, src
        // matches, util is skipped and main matches, so the result is true.
        for (pathWord in pathWordsInRoot) {
            val queryWord = leftQueryWords.first()
            if (pathWord.startsWith(queryWord)) {
                leftQueryWords.removeFirst()
            }
            if (leftQueryWords.isEmpty()) {
                return true
            }
        }
        return false
    }

    // Keeps only roots that are not nested inside another root of the list.
    private fun topmostRootsOnly(roots: List<Path>): List<Path> {
        return buildList {
            for (path in roots) {
                var willAdd = true
                // The iterator walks the list being built. It removes earlier results that lie
                // inside the new path and blocks the new path if it lies inside an earlier one.
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val resultPath = iterator.next()
                    // relativize compares whole path components, so "/a/bc" is not inside "/a/b".
                    if (fs.relativize(path, resultPath) != null) {
                        iterator.remove()
                    } else if (fs.relativize(resultPath, path) != null) {
                        willAdd = false
                    }
                }
                if (willAdd) {
                    add(path)
                }
            }
        }
    }

    private fun String.toWords(): Sequence<String> {
        // Splits on spaces, then on '.' and '_', so "My_File.kt" gives my, file and kt.
        return this.lowercase().splitToSequence(" ").filter { it.isNotBlank() }.flatMap { it.splitToSequence('.', '_') }
    }

    public companion object {
        /**
         * The workspace roots are collected once here, so roots added to the workspace later are
         * not searched by this instance.
         */
        public suspend operator fun <Path> invoke(fileSystemProvider: FileSystemProvider.ReadOnly<Path>, workspaceProvider: WorkspaceProvider<Path>, preFilterLimit: Int = 1000): ScanFileSearchProvider<Path> {
            return ScanFileSearchProvider(
                fileSystemProvider,
                workspaceProvider.workspaceRoots().toList(),
                preFilterLimit,
                globalFilter = ScanFileSearchFilter(workspaceProvider),
            )
        }
    }
}
