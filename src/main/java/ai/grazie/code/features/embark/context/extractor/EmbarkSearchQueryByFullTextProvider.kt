/*
 * Supplies at most one embark search query per path: the full text of the path's document, read
 * through the document provider. When textByPath returns null, the flow is empty, so no search
 * runs for that path.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * [EmbarkSearchQueryByFullTextProvider] creates embark search query based on full text of the path.
 */
public class EmbarkSearchQueryByFullTextProvider<Path : Any>(
    private val documentProvider: DocumentProvider<Path, *>,
) : EmbarkSearchQueryProvider<Path> {
    override suspend fun queries(path: ContextPath<Path>): Flow<String> =
        Documents.textByPath(documentProvider, path.path)
            ?.let { flowOf(it) }
            ?: emptyFlow()
}
