package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow

/** Regex search over the text files under a path; each match is a range of 0-based line/column positions. */
class FsRegexContentSearch<P : Any>(val fs: FileSystemProvider.ReadOnly<P>) {
    /**
     * Searches path and the files below it that filter lets through.
     */
    fun searchByRegex(path: P, query: Regex, filter: TraversalFilter<P> = TraversalFilter.any()): Flow<ContentMatch<P>> =
        searchRecursively(fs, path, FsRegexContentSearchSearchByRegexMatcherClosure(query, this, path), filter)

    // Checks for cancellation on every character read, so a regex that runs too long can be stopped.
    internal class CancellableCharSequence(private val scope: CoroutineScope, private val chars: CharSequence) : CharSequence {
        // Reading the length does not check for cancellation.
        override val length: Int get() = chars.length

        override fun get(index: Int): Char {
            // Throws CancellationException once scope is cancelled, aborting a match part way
            // through.
            scope.ensureActive()
            return chars[index]
        }

        // Sub-sequences stay cancellable.
        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            CancellableCharSequence(scope, chars.subSequence(startIndex, endIndex))

        // Returns plain text, so work done on the resulting string is not checked for
        // cancellation.
        override fun toString(): String = chars.toString()
    }
}
