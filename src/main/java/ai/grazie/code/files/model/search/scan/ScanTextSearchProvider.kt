/*
 * Searches workspace files for literal text or a regex by walking the file system directly and
 * reading each text file line by line. Plain and Regex each build a flow whose walk is done by the
 * shared companion searchIn. That function lists directories recursively, applies the traversal
 * filter, and passes every line of each text file to a matcher; the resulting matches are emitted
 * to the flow collector. A running count is threaded through the recursion, so the walk stops once
 * preFilterLimit entries, directories included, have been counted. searchEverywhere starts one
 * walk per workspace root and merges the results.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.yield

/**
 * Groups the two scanning providers with the traversal code they share; it holds no state of its
 * own.
 */
class ScanTextSearchProvider {
    class Plain<Path : Any>(
        private val roots: List<Path>,
        private val fs: FileSystemProvider.ReadOnly<Path>,
        private val filter: TraversalFilter<Path>,
        private val preFilterLimit: Int = 1000,
    ) : TextSearchProvider.Plain<Path> {
        companion object {
            /**
             * Takes a snapshot of the workspace roots once, at construction, so roots added later
             * are not searched by this instance.
             */
            suspend operator fun <Path : Any> invoke(
                fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
                workspaceProvider: WorkspaceProvider<Path>,
                preFilterLimit: Int = 1000,
            ): Plain<Path> = Plain(
                roots = workspaceProvider.workspaceRoots().toList(),
                fs = fileSystemProvider,
                filter = ScanTextSearchPlainFilter(workspaceProvider),
                preFilterLimit = preFilterLimit,
            )
        }

        override suspend fun searchIn(path: Path, query: String, recursive: Boolean): Flow<TextMatch<Path>> = flow {
            // An explicitly requested path that is itself hidden disables the exclusion check for its children
            val ignoreExcluded = filter.hide(path, fs)
            // The matcher tests every offset of the line, so overlapping hits are all reported,
            // and the end column is inclusive: query "aa" in the line "aaa" yields columns (0,1)
            // and (1,2).
            searchIn(
                collector = this,
                path = path,
                recursive = recursive,
                fs = fs,
                filter = filter,
                preFilterLimit = preFilterLimit,
                ignoreExcluded = ignoreExcluded,
                matcher = { p, text, index ->
                    text.indices.asSequence()
                        .filter { text.startsWith(query, it) }
                        .map { TextMatch(p, index, it, it + query.length - 1) }
                },
            )
        }

        /**
         * flatMapMerge collects the flows of the roots concurrently, so matches from different
         * roots may arrive interleaved in any order.
         */
        override suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>> =
            roots.asFlow().flatMapMerge { searchIn(it, query, true) }
    }

    class Regex<Path : Any>(
        private val roots: List<Path>,
        internal val fs: FileSystemProvider.ReadOnly<Path>,
        internal val filter: TraversalFilter<Path>,
        internal val preFilterLimit: Int = 1000,
    ) : TextSearchProvider.Regex<Path> {
        companion object {
            suspend operator fun <Path : Any> invoke(
                fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
                workspaceProvider: WorkspaceProvider<Path>,
                preFilterLimit: Int = 1000,
            ): Regex<Path> = Regex(
                roots = workspaceProvider.workspaceRoots().toList(),
                fs = fileSystemProvider,
                filter = ScanTextSearchRegexFilter(workspaceProvider),
                preFilterLimit = preFilterLimit,
            )
        }

        /**
         * The block passed to flow is a ScanTextSearchProviderRegexSearchInClosure2 built from the
         * path, the recursion flag, this provider and the regex; it runs each time the returned
         * cold flow is collected.
         */
        override suspend fun searchIn(path: Path, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<Path>> = flow(
            ScanTextSearchProviderRegexSearchInClosure2(path, recursive, this@Regex, regex)
        )

        override suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>> =
            roots.asFlow().flatMapMerge { searchIn(it, regex, true) }
    }

    companion object {
        /**
         * Returns how many entries this call counted against preFilterLimit, so the caller can add
         * it to its running total; filesTraversed is the total already counted before this call.
         */
        internal suspend fun <Path : Any> searchIn(
            collector: FlowCollector<TextMatch<Path>>,
            path: Path,
            recursive: Boolean,
            fs: FileSystemProvider.ReadOnly<Path>,
            filter: TraversalFilter<Path>,
            preFilterLimit: Int,
            filesTraversed: Int = 0,
            ignoreExcluded: Boolean = false,
            matcher: (Path, String, Int) -> Sequence<TextMatch<Path>>,
        ): Int {
            // Unless ignoreExcluded is set, a hidden path contributes nothing to the count and is
            // not read, even when it is a file.
            if (!ignoreExcluded && filter.hide(path, fs)) return 0
            // Suspends briefly so that long walks stay cancellable and the other merged root
            // searches get a chance to run.
            yield()

            // Once the limit is reached, nothing more is read and this entry adds 0.
            if (filesTraversed >= preFilterLimit) return 0
            if (fs.isFile(path)) {
                searchInFile(collector, path, fs, matcher)
                return 1
            }
            // An entry that is neither a file nor a directory is not read, but it still counts as
            // one.
            if (!fs.isDirectory(path)) return 1

            // The directory itself counts as one traversed entry
            return fs.list(path)
                .filter {
                    // Without recursion, only the files of the listed directory are kept and its
                    // subdirectories are dropped.
                    fs.isFile(it) || recursive
                }
                .filter { ignoreExcluded || filter.show(it, fs) }
                .fold(1) { acc, element ->
                    if (filesTraversed + acc >= preFilterLimit) return@fold acc
                    acc + searchIn(
                        collector,
                        path = element,
                        recursive = recursive,
                        fs = fs,
                        filter = filter,
                        preFilterLimit = preFilterLimit,
                        filesTraversed = filesTraversed + acc,
                        ignoreExcluded = ignoreExcluded,
                        matcher = matcher,
                    )
                }
        }

        private suspend fun <Path : Any> searchInFile(
            collector: FlowCollector<TextMatch<Path>>,
            path: Path,
            fs: FileSystemProvider.ReadOnly<Path>,
            matcher: (Path, String, Int) -> Sequence<TextMatch<Path>>,
        ) {
            // Files whose content type is not Text are skipped entirely and emit nothing.
            if (fs.getFileContentType(path) != FileMetadata.FileContentType.Text) return
            // The whole file is read at once, line indices start at zero, and emit suspends until
            // the collector accepts each match.
            fs.readText(path).lines()
                .withIndex()
                .forEach { line ->
                    matcher(path, line.value, line.index).forEach { collector.emit(it) }
                }
        }
    }
}
