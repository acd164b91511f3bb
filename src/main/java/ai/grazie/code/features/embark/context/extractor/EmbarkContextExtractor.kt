/*
 * Turns one context path into collected contexts: the query provider yields search strings, each
 * is sent to the embark search, and the text range of every hit is cut out of the hit's file.
 * Queries are handled one after another by flatMapConcat, so contexts arrive grouped in query
 * order. Files that cannot be read are logged and skipped rather than failing the whole flow.
 */
package ai.grazie.code.features.embark.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.embark.EmbarkQuery
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.mapNotNull

/**
 * [EmbarkContextExtractor] provides context collection by search to embark.
 *
 * The search query is for context path collected by path extractors.
 */
public class EmbarkContextExtractor<Path : Any>(
    private val embarkQuery: EmbarkQuery<Path>,
    private val searchQueryProvider: EmbarkSearchQueryProvider<Path>,
    internal val documentProvider: DocumentProvider<Path, *>,
) : FromPathContextExtractor<Path> {
    internal val logger = KotlinLogging.logger {}

    /**
     * Every context this extractor emits carries this shared type.
     */
    public companion object {
        /** [ContextType] of context collected by embark */
        public val contextType: ContextType = ContextType(id = "embark", title = "Embark")
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(
        path: ContextPath<Path>,
    ) {
        // Each search asks for up to Int.MAX_VALUE results, so the number of hits is not capped
        // here. The filter compares each hit's path with the path being extended.
        searchQueryProvider.queries(path)
            // results located in the file of the path itself are skipped
            .flatMapConcat { embarkQuery.search(null, it, Int.MAX_VALUE).filter { r -> r.path != path.path }.asFlow() }
            .mapNotNull { embarkResult ->
                val fileContent = runCatching {
                    // Reading can throw. runCatching turns a failure into null, so mapNotNull
                    // drops only that hit and the rest of the flow goes on.
                    Documents.charsByPath(documentProvider, embarkResult.path)
                }.onFailure {
                    logger.warn(EmbarkContextExtractorEmitContextsFromPathFileContentClosure3x2x1(embarkResult))
                }.getOrNull()

                fileContent?.let {
                    // The end offset is taken as inclusive, hence the +1. For example, start 10
                    // and end 14 give characters 10 through 14, five in total. The origin is
                    // copied from the source path.
                    CollectedContext(
                        path = embarkResult.path,
                        content = it.subSequence(embarkResult.startOffset.toInt(), embarkResult.endOffset.toInt() + 1).toString(),
                        origin = path.origin,
                        type = contextType
                    )
                }
            }
            .let { emitAll(it) }
    }
}
