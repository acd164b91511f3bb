/*
 * Searches the workspace for files and directories whose path words below a workspace root start
 * with the query words, in order. searchFiles keeps only the outermost roots and walks them
 * depth-first, emitting matches into a flow that stops after the caller's limit. A separate
 * traversal budget, preFilterLimit, caps how many entries are visited, however many match.
 * Excluded children are dropped before they are visited.
 */
package ai.grazie.code.insight.jvm

import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.FileSystemProvider.Read
import ai.grazie.code.files.model.FileSystemProvider.Select
import ai.grazie.code.files.model.components
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.code.insight.model.WorkspaceProvider.FileSearch
import ai.grazie.nlp.utils.tokenizeByWhitespace
import ai.grazie.utils.suspendLazy
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.yield

internal class JVMFileSearch(
    private val workspaceProvider: WorkspaceProvider<File>,
    private val fileSystemProviderSelect: Select<File>,
    private val fileSystemProviderRead: Read<File>,
    private val preFilterLimit: Int = 1_000
) : FileSearch<File> {
    private val roots = suspendLazy { workspaceProvider.workspaceRoots().toList() }

    override suspend fun searchFiles(pathQuery: List<String>, type: FileSearch.Type, limit: Int): Flow<File> =
        flow {
            // Nested roots are dropped so that no subtree is walked twice.
            val rootList = topmostRootsOnly(roots())

            searchIn(this, rootList, type, pathQuery, preFilterLimit, 0)
        }.take(limit)

    private suspend fun searchIn(
        collector: FlowCollector<File>,
        files: List<File>,
        type: FileSearch.Type,
        pathQuery: List<String>,
        preFilterLimit: Int,
        filesTraversed: Int
    ): Int {
        yield()
        // The budget counts visited entries, not matches. A child call returns 0 here, so its
        // parent adds nothing for it.
        if (filesTraversed >= preFilterLimit) {
            return 0
        }

        var filesTraversedLocally = 0
        for (file in files) {
            filesTraversedLocally += 1
            // The current entry is counted before this check, so with a budget of 1000 at most 999
            // entries are examined.
            if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
                return filesTraversedLocally
            }

            val isMatchingType = when (type) {
                FileSearch.Type.Files -> file.isFile
                FileSearch.Type.Directories -> file.isDirectory
                FileSearch.Type.FilesAndDirectories -> true
            }
            // A file is matched against every root, not only the root whose walk reached it.
            if (isMatchingType && roots().any { matchesPathQuery(file, it, pathQuery) }) {
                collector.emit(file)
            }

            if (file.isDirectory) {
                val children = JVMFileSystemProvider.Select.list(file).filterNot { workspaceProvider.isExcluded(it) }
                // Adding the child count lets the parent's next check see the whole subtree.
                filesTraversedLocally += searchIn(
                    collector,
                    children,
                    type,
                    pathQuery,
                    preFilterLimit,
                    filesTraversed + filesTraversedLocally
                )
            }
        }

        return filesTraversedLocally
    }

    private suspend fun matchesPathQuery(file: File, root: File, pathQuery: List<String>): Boolean {
        val pathComponents = file.components(fileSystemProviderSelect, fileSystemProviderRead)
        val rootComponents = root.components(fileSystemProviderSelect, fileSystemProviderRead)
        // All root components but the last are dropped, so the root's own name can match. With a
        // 2-component root and a 3-component file, the words come from the last two components.
        val pathWordsInRoot = pathComponents.asSequence()
            .drop((rootComponents.size - 1).coerceAtLeast(0))
            .flatMap { it.toWords().asSequence() }

        val leftQueryWords = pathQuery.asSequence()
            .flatMap { it.toWords().asSequence() }
            .toMutableList()
        // A query with no words never matches.
        if (leftQueryWords.isEmpty()) {
            return false
        }

        // Query words are consumed greedily and in order. For the query "src main" and the path
        // words proj, src, main, kt, the result is true after main.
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

    private fun topmostRootsOnly(files: List<File>): List<File> {
        val result = mutableListOf<File>()

        for (file in files) {
            var willAdd = true

            // An equal path removes the earlier copy and is added again, so duplicates collapse to
            // one.
            val resultIterator = result.iterator()
            while (resultIterator.hasNext()) {
                val resultFile = resultIterator.next()
                if (resultFile.startsWith(file)) {
                    resultIterator.remove()
                    continue
                }

                if (file.startsWith(resultFile)) {
                    willAdd = false
                }
            }

            if (willAdd) {
                result.add(file)
            }
        }

        return result
    }

    /**
     * For example, "my_file.kt" yields my, file and kt.
     */
    private fun String.toWords(): Sequence<String> =
        tokenizeByWhitespace().flatMap { it.splitToSequence('.', '_') }
}
