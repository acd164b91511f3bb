/*
 * Runs the regex text search as a suspend lambda that captures the search root, the recursion
 * flag, the provider and the compiled regex, then passes a per-line matcher to the shared scanning
 * routine.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.search.TextMatch
import kotlinx.coroutines.flow.FlowCollector
import kotlin.text.Regex

// Flow body of the regex search: emits one match per regex hit on each scanned line.
internal class ScanTextSearchProviderRegexSearchInClosure2<Path : Any>(
    private val path: Path,
    private val recursive: Boolean,
    private val provider: ScanTextSearchProvider.Regex<Path>,
    private val regex: Regex,
) : suspend (FlowCollector<TextMatch<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TextMatch<Path>>) {
        // Matching is lazy, and the offsets are the first and inclusive last character of each
        // hit, e.g. "ab" in "xxab" gives 2 and 3.
        val findInLine = { p: Path, line: String, lineIndex: Int ->
            regex.findAll(line).map { TextMatch(p, lineIndex, it.range.first, it.range.last) }
        }

        // The file system, filter and pre-filter limit all come from the provider.
        ScanTextSearchProvider.searchIn(
            collector = collector, path = path, recursive = recursive, fs = provider.fs, filter = provider.filter,
            preFilterLimit = provider.preFilterLimit, matcher = findInLine,
        )
    }
}
