package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.collector.ContextCandidatesCollector
import ai.grazie.code.features.common.completion.context.picker.ContextPicker
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

/** Merges neighbouring chunks of the candidate contexts. */
fun interface ChunkMerger<Path> {
    /**
     * A merger may drop, join or reorder contexts; its output is all the next step sees.
     */
    fun merge(contexts: Flow<CollectedContext<Path>>): Flow<CollectedContext<Path>>
}

/**
 * Collects the candidate contexts of [contextCollector] (dropping paths the workspace excludes),
 * runs them through [chunkMergers], then through [contextPickers], in list order.
 */
class ContextCollectionStrategy<Path>(
    private val contextCollector: ContextCandidatesCollector<Path>,
    private val chunkMergers: List<ChunkMerger<Path>>,
    private val contextPickers: List<ContextPicker<Path>>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val configuration: Configuration,
) {
    /** Files longer than [currentFileLengthLimit] characters get no context. */
    data class Configuration(val currentFileLengthLimit: Int)

    /**
     * The contexts for a caret at [offset] in [origin]. At most [candidatesLimit] candidates are
     * collected; when [timeout] passes, the pickers get the candidates collected so far.
     * An unreadable or too long [origin] gets none.
     */
    suspend fun collect(
        origin: Path,
        offset: Int,
        candidatesLimit: Int = Int.MAX_VALUE,
        timeout: Duration = Duration.INFINITE,
    ): Flow<CollectedContext<Path>> {
        /**
         * The caret file's text is needed for the length check and for the pickers.
         */
        val text = Documents.textByPath(documentProvider, origin) ?: return emptyFlow()
        /**
         * Flow.take requires a positive count, so a limit of zero or below returns early here.
         */
        if (text.length > configuration.currentFileLengthLimit || candidatesLimit <= 0) return emptyFlow()
        /**
         * Excluded paths are dropped before take, so the limit counts only the candidates that are
         * kept. The timeout wraps both steps and ends the flow normally, so pickers see a partial
         * list instead of an error.
         */
        val candidates = contextCollector.collect(origin, offset)
            .filter { !workspaceProvider.isExcluded(it.path) }
            .take(candidatesLimit)
            .takeUntilTimeout(timeout)
        /**
         * Each merger gets the previous merger's output; an empty list leaves the candidates as
         * they are.
         */
        val merged = chunkMergers.fold(candidates) { contexts, merger -> merger.merge(contexts) }
        /**
         * Pickers chain in list order just as mergers do, so a later picker sees only what earlier
         * pickers kept.
         */
        return contextPickers.fold(merged) { contexts, picker -> picker.pick(origin, text, offset, contexts) }
    }
}
