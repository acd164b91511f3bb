package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

/** Passes on every value except the given [path]. */
class PathFilter<T>(
    private val downstream: FlowCollector<T>,
    private val path: Any?,
) : FlowCollector<T> {
    /**
     * Each value is forwarded right away in arrival order, so this filter buffers nothing and
     * keeps the upstream order.
     */
    override suspend fun emit(value: T) {
        when (value) {
            // Matching uses equals(), so every value equal to path is dropped, not just the first;
            // a null path drops null values.
            path -> Unit
            else -> downstream.emit(value)
        }
    }
}
