package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.features.common.completion.context.ContextDataHolder
import kotlinx.coroutines.flow.FlowCollector

/** A path to take context from; [origin] names the collector that found it. */
data class ContextPath<Path>(val path: Path, val origin: String) : ContextDataHolder()

/** Finds the paths to take context from for a caret at [offset] in [origin]. */
interface PathCollector<Path> {
    /**
     * Paths are emitted as they are found, and PathContextCollector extracts contexts in this same
     * order.
     */
    suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int)

    /** Files of [fileSizeLimit] bytes or more are not collected. */
    data class Configuration(val fileSizeLimit: Long)
}
