/*
 * Adapts a plain-text query into a suspend function that takes a root directory and searches it
 * through Plain.searchIn, always recursively.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.TextMatch
import java.io.File
import kotlinx.coroutines.flow.Flow

internal class JVMTextSearchProviderPlainSearchEverywhereClosure2(
    private val plain: JVMTextSearchProvider.Plain,
    private val query: String,
) : suspend (File) -> Flow<TextMatch<File>> {
    override suspend fun invoke(root: File): Flow<TextMatch<File>> =
        plain.searchIn(root, query, true)
}
