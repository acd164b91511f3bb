package ai.grazie.code.files.model.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** A hit on a 0-based line, from column [start] to column [end] inclusive. */
data class TextMatch<Path>(val path: Path, val line: Int, val start: Int, val end: Int)

object TextSearchProvider {
    interface Plain<Path> {
        suspend fun searchIn(path: Path, query: String, recursive: Boolean): Flow<TextMatch<Path>>
        suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>>
    }

    interface Regex<Path> {
        /**
         * Spelled out in full because this interface's own name shadows Regex here.
         */
        suspend fun searchIn(path: Path, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<Path>>
        suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>>
    }

    /** The paths of the matches, each once, in first-seen order. */
    fun <Path> distinctPaths(matches: Flow<TextMatch<Path>>): Flow<Path> =
        flow(TextSearchProviderDistinctPathsClosure(matches.map { it.path }))

    /**
     * The JVM name keeps this extension apart from the one-argument distinctPaths above, which has
     * the same JVM signature.
     */
    @JvmName("distinctPathsOf")
    fun <Path> Flow<TextMatch<Path>>.distinctPaths(): Flow<Path> = distinctPaths(this)
}
