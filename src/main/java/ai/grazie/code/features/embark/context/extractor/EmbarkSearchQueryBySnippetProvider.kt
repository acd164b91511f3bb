/*
 * Builds one search query from the text before the editing offset: it reads the document for the
 * context path, cuts the text at that offset, keeps the last chunkSize lines and joins them with
 * newlines. An empty flow results when the path has no offset or no document text is found.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Generates query from the last lines of the snippet preceding the currently editing position.
 */
class EmbarkSearchQueryBySnippetProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val chunkSize: Int = DEFAULT_CHUNK_SIZE
) : EmbarkSearchQueryProvider<Path> {

    @Suppress("DEPRECATION")
    override suspend fun queries(path: ContextPath<Path>): Flow<String> =
        path[OffsetKey]
            ?.let { offset ->
                Documents.textByPath(documentProvider, path.path)
                    ?.let { text ->
                        flowOf(
                            text.take(offset)
                                .lines()
                                .takeLast(chunkSize)
                                .joinToString("\n")
                        )
                    }

            }
            ?: emptyFlow()

    public companion object {
        const val DEFAULT_CHUNK_SIZE = 8
    }
}
