/*
 * Adapts a collector of source positions to accept plain values, wrapping each as
 * SourcePosition(value, 0) before forwarding it.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

public class SourcePositionCollector<T>(private val thisUnsafeFlow: FlowCollector<SourcePosition<T>>): FlowCollector<T> {
    override suspend fun emit(value: T) = thisUnsafeFlow.emit(SourcePosition(value, 0))
}
