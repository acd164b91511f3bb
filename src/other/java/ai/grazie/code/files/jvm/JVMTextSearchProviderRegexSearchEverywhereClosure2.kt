/*
 * Adapts a compiled regex into a suspend function that takes a root directory and searches it
 * through Regex.searchIn, always recursively.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.TextMatch
import java.io.File
import kotlinx.coroutines.flow.Flow

internal class JVMTextSearchProviderRegexSearchEverywhereClosure2(
    private val regexSearch: JVMTextSearchProvider.Regex,
    private val regex: Regex,
) : suspend (File) -> Flow<TextMatch<File>> {
    override suspend fun invoke(root: File): Flow<TextMatch<File>> =
        regexSearch.searchIn(root, regex, true)
}
