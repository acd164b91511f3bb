package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that transforms values of type T into SourcePosition<T> with offset 0.
 */
class SourcePositionCollector<T>(
  private val downstream: FlowCollector<SourcePosition<T>>,
) : FlowCollector<T> {

  /**
   * Offset 0 points at the start of the file, because only the file is known here and not where
   * the declaration sits in it.
   */
  override suspend fun emit(value: T) {
    downstream.emit(SourcePosition(value, 0))
  }
}
