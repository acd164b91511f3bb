package ai.grazie.code.features.python.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

/** Wraps each value into a position at offset 0. */
class PositionMapper<T>(
    private val downstream: FlowCollector<SourcePosition<T>>,
) : FlowCollector<T> {
    /**
     * Every value gets offset 0, so downstream sees each file as a position at its start, one
     * position per value.
     */
    override suspend fun emit(value: T) {
        downstream.emit(SourcePosition(value, 0))
    }
}
