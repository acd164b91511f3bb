package ai.grazie.code.features.common.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.Documents
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.FlowCollector

/** Turns each collected path into contexts. */
interface FromPathContextExtractor<Path> {
    /**
     * As an extension on the collector, an extractor can emit any number of contexts for a path,
     * including none.
     */
    suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>)

    /** Called once per collection, before any path, with the caret's file and offset. */
    suspend fun prepare(origin: Path, offset: Int) {}
}

/** The whole text of each path as one context; unreadable paths give none. */
class FullFileExtractor<Path>(private val documentProvider: DocumentProvider<Path, *>) : FromPathContextExtractor<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        // An unreadable path is skipped without ending the flow.
        val text = Documents.textByPath(documentProvider, path.path) ?: return
        emit(CollectedContext(path.path, text, path.origin, contextType))
    }

    companion object {
        /**
         * One instance is shared by every extractor. Its id is what marks a context as a whole
         * file.
         */
        val contextType: ContextType = ContextType("full-file", "FullFile")
    }
}
