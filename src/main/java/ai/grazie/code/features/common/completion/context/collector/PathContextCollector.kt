/*
 * Finds context for a caret by chaining two steps: the path collector emits paths, and the
 * extractor turns each path into contexts as soon as it arrives. The flow is cold, so nothing runs
 * until it is collected.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The candidate contexts for a caret at [offset] in [origin]. */
interface ContextCandidatesCollector<Path> {
    fun collect(origin: Path, offset: Int): Flow<CollectedContext<Path>>
}

/** The paths of [pathCollector], each turned into contexts by [fileExtractor], in path order. */
class PathContextCollector<Path>(
    private val pathCollector: PathCollector<Path>,
    private val fileExtractor: FromPathContextExtractor<Path>,
) : ContextCandidatesCollector<Path> {
    override fun collect(origin: Path, offset: Int): Flow<CollectedContext<Path>> = flow {
        // Runs once per collection, before any path, so the extractor can set up state for this
        // caret.
        fileExtractor.prepare(origin, offset)
        // Named because inside with(fileExtractor), this is the extractor, not the outer
        // collector.
        val contexts = this
        val paths = flow<ContextPath<Path>> { with(pathCollector) { emitPaths(origin, offset) } }
        paths.collect { path -> with(fileExtractor) { contexts.emitContextsFromPath(path) } }
    }
}
