package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.FlowCollector

// Keeps only files smaller than the configured size limit.
class DirectoryRepomapPathCollectorEmitPathsFilter5Collector<T>(private val downstream: FlowCollector<T>,
    private val owner: DirectoryRepomapPathCollector) : FlowCollector<T> {
  public override suspend fun emit(value: T) {
      // Strict less-than: with a limit of 100, a size of 99 passes and 100 is dropped.
      if(owner.fileSystemProviderRead.size(value) < owner.configuration.fileSizeLimit) {
          val __result: Unit = downstream.emit(value)
      }
  }
}
