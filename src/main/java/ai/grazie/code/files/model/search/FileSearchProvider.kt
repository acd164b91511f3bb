package ai.grazie.code.files.model.search

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Represents a tool for searching for files and directories.
 *
 * This interface provides suspendable methods to locate filesystem entries using a glob pattern.
 */
public interface FileSearchProvider<Path> {
    /**
     * Specifies which types of filesystem entries should be matched during a file search.
     */
    public enum class Type {
        /** Only match regular files. */
        Files,
        /** Only match directories. */
        Directories,
        /** Match both files and directories. */
        FilesAndDirectories
    }

    /**
     * Search for filesystem entries matching a list of wildcard patterns.
     *
     * @param query List of wildcard patterns. Each pattern can use '*' to match zero or more
     * characters, '?' to match exactly one character and brace alternation patters such as `**`
     * to match nested paths and `{a,b}` to match multiple alternatives.
     * @param type The kinds of filesystem entries to include in the result.
     * @param limit The maximum number of results to return.
     * @param filter Optional filter used to limit traversal of the filesystem during the search,
     * only the matched results will be filtered. See [TraversalFilter] for more information.
     * @return Stream of matching filesystem paths of the requested type.
     */
    public suspend fun searchFiles(
        query: List<String>,
        type: Type,
        limit: Int,
        filter: TraversalFilter<Path> = TraversalFilter.any(),
    ): Flow<Path>

    /**
     * Searches for filesystem entries matching a single wildcard pattern.
     *
     * @param pattern Wildcard pattern. '*' matches zero or more characters, '?' matches one character and
     * brace alternation patters such as `**` to match nested paths and `{a,b}` to match multiple alternatives.
     * @param type The kinds of filesystem entries to include in the result.
     * @param limit The maximum number of results to return.
     * @param caseSensitive Whether the pattern is matched case-sensitively.
     * @param filter Optional filter used to limit traversal of the filesystem during the search,
     * only the matched results will be filtered. See [TraversalFilter] for more information.
     * @return Stream of matching filesystem paths of the requested type.
     */
    public suspend fun searchByGlob(
        pattern: String,
        type: Type,
        limit: Int,
        caseSensitive: Boolean = true,
        filter: TraversalFilter<Path> = TraversalFilter.any()
    ): Flow<Path>
}
