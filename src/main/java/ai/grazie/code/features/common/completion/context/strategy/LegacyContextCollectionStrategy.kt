package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlin.time.Duration
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

/** A named way to collect context, as the `context` commands offer them. */
interface LegacyContextCollectionStrategy<Path> {
    val name: String
    val description: String

    /** At most [filesLimit] contexts for a caret at [offset] in [path]. */
    suspend fun collect(path: Path, offset: Int, filesLimit: Int): List<CollectedContext<Path>>
}

/**
 * [delegate] under a name: it scores at most [scoreLimit] candidates, and when [softTimeout]
 * passes it picks from the candidates collected so far.
 */
class LegacyContextCollectionStrategyDelegate<Path>(
    override val name: String,
    override val description: String,
    private val delegate: ContextCollectionStrategy<Path>,
    private val scoreLimit: Int,
    private val softTimeout: Duration,
) : LegacyContextCollectionStrategy<Path> {
    override suspend fun collect(path: Path, offset: Int, filesLimit: Int): List<CollectedContext<Path>> {
        // Flow.take rejects a count of zero or below, so such limits return here before anything
        // is read.
        if (filesLimit <= 0) return emptyList()
        // scoreLimit caps the candidates that go into picking, and filesLimit caps the picked
        // contexts that come back. Example: with scoreLimit 50 and filesLimit 5, up to 50
        // candidates are collected and the first 5 picked are returned.
        return delegate.collect(path, offset, scoreLimit, softTimeout).take(filesLimit).toList()
    }
}

/**
 * A named strategy that takes the contexts [extractor] makes of the paths of [pathCollector], in
 * path order: at most [preScoreLimit] of them, those found within [softTimeout]; caret files longer
 * than [currentFileLengthLimit] characters get none.
 */
fun <Path> legacyPathStrategy(
    name: String,
    description: String,
    pathCollector: PathCollector<Path>,
    extractor: FromPathContextExtractor<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    currentFileLengthLimit: Int,
    preScoreLimit: Int,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = name,
    description = description,
    delegate = ContextCollectionStrategy(
        contextCollector = PathContextCollector(pathCollector, extractor),
        chunkMergers = emptyList(),
        contextPickers = listOf(allContextPicker()),
        workspaceProvider = workspaceProvider,
        documentProvider = documentProvider,
        configuration = ContextCollectionStrategy.Configuration(currentFileLengthLimit),
    ),
    scoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)
