/*
 * Supplies the body of a flow that searches one path for a literal query and emits a TextMatch for
 * each occurrence on each line.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.TextMatch
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class JVMTextSearchProviderPlainSearchInClosure2(
    private val path: File,
    private val recursive: Boolean,
    private val plain: JVMTextSearchProvider.Plain,
    private val query: String,
) : suspend (FlowCollector<TextMatch<File>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TextMatch<File>>) {
        // The with block lets the collector call JVMTextSearchProvider's searchIn extension, which
        // gets the plain provider's workspace provider and pre-filter limit.
        with(JVMTextSearchProvider) {
            collector.searchIn(
                path,
                recursive,
                plain.workspaceProvider,
                plain.preFilterLimit,
            ) { file, line, lineNumber ->
                Regex(query, RegexOption.LITERAL).findAll(line).map {
                    // RegexOption.LITERAL makes characters like "." match only themselves, and
                    // range.last is inclusive, so "abc" found at index 4 gives start 4 and end 6.
                    TextMatch(file, lineNumber, it.range.first, it.range.last)
                }
            }
        }
    }
}
