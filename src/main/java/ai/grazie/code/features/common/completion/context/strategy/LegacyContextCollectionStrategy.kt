package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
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
        if (filesLimit <= 0) return emptyList()
        return delegate.collect(path, offset, scoreLimit, softTimeout).take(filesLimit).toList()
    }
}
