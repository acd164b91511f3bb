package ai.grazie.code.features.repomap.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.FlowCollector

// Wraps each value in a ContextPath tagged with the "DirectoryRepomap" source.
class DirectoryRepomapPathCollectorEmitPathsMap1Collector(private val downstream: FlowCollector<Any?>) :
    FlowCollector<Any?> {
  public override suspend fun emit(value: Any?) {
      // Every value is wrapped, nulls included, since this collector applies no filter before
      // mapping.
      val path = ContextPath(value, "DirectoryRepomap")
      val __result: Unit = downstream.emit(path)
  }
}
