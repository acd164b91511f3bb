/*
 * Supplies the body of a flow that searches one path with a compiled regex and emits a TextMatch
 * for every non-overlapping match on each line.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.TextMatch
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class JVMTextSearchProviderRegexSearchInClosure2(
    private val path: File,
    private val recursive: Boolean,
    private val regexSearch: JVMTextSearchProvider.Regex,
    private val regex: Regex,
) : suspend (FlowCollector<TextMatch<File>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TextMatch<File>>) {
        // The with block lets the collector call JVMTextSearchProvider's searchIn extension, which
        // gets the regex provider's workspace provider and pre-filter limit.
        with(JVMTextSearchProvider) {
            collector.searchIn(
                path,
                recursive,
                regexSearch.workspaceProvider,
                regexSearch.preFilterLimit,
            ) { file, line, lineNumber ->
                regex.findAll(line).map {
                    // The end offset is inclusive, so "b+" on the line "abbc" gives start 1 and
                    // end 2, and an empty match gives an end one below its start.
                    TextMatch(file, lineNumber, it.range.first, it.range.last)
                }
            }
        }
    }
}
