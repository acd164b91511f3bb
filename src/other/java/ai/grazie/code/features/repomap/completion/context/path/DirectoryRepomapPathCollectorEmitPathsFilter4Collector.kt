package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

// Drops values the workspace provider marks as excluded.
class DirectoryRepomapPathCollectorEmitPathsFilter4Collector<T>(private val downstream: FlowCollector<T>,
    private val owner: DirectoryRepomapPathCollector) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
      // The workspace provider is read through owner on every value, so a changed provider applies
      // mid-stream.
      if(!(owner.workspaceProvider.isExcluded(value))) {
          val __result: Unit = downstream.emit(value)
      }
  }
}
