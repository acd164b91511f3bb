package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

// Passes on every value except the origin itself.
class DirectoryRepomapPathCollectorEmitPathsFilter3Collector<T>(private val downstream: FlowCollector<T>,
    private val origin: Any?) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
      // Compares with equals, so a value equal to origin but not the same instance is dropped;
      // null origin drops nulls.
      if(value != origin) {
          val __result: Unit = downstream.emit(value)
      }
  }
}
