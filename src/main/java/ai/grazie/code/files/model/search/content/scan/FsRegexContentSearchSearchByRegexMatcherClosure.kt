/*
 * Turns every regex match in a file's content into a document range, giving the match ten seconds.
 * The content is wrapped with the timeout's coroutine scope before matching. If time runs out, it
 * throws IllegalArgumentException naming the current file and the root search path.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.toPosition
import ai.solromex.rag.base.files.DocumentProvider
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withTimeoutOrNull

// Finds all regex matches in a file's content, failing the search if matching takes too long.
internal class FsRegexContentSearchSearchByRegexMatcherClosure<P : Any>(
    private val query: Regex,
    private val receiver: FsRegexContentSearch<P>,
    private val path: P,
) : suspend (P, String) -> List<DocumentProvider.DocumentRange> {
    /**
     * current is the file being matched. path is only used in the error message.
     */
    override suspend fun invoke(current: P, content: String): List<DocumentProvider.DocumentRange> {
        val timeout = 10.toDuration(DurationUnit.SECONDS)
        // A timeout yields null, which the elvis turns into the exception. No matches gives an
        // empty list, not null.
        return withTimeoutOrNull(timeout) {
            query.findAll(FsRegexContentSearch.CancellableCharSequence(this, content)).map {
                // The end is last + 1, so it is exclusive: a match at offsets 3..5 becomes 3 to 6.
                DocumentProvider.DocumentRange(it.range.first.toPosition(content), it.range.last.inc().toPosition(content))
            }.toList()
        } ?: throw IllegalArgumentException(
            "The regular expression '$query' is likely hanging because it does not finish on ${receiver.fs.toAbsolutePathString(current)} in $timeout. " +
                    "The entire search on '${receiver.fs.toAbsolutePathString(path)}' " +
                    "is cancelled. Please try with a simpler expression."
        )
    }
}
