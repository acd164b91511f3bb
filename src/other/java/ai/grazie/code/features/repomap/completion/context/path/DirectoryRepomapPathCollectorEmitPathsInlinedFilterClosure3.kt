package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect call runs the upstream again and drops values equal to origin.
 */
class DirectoryRepomapPathCollectorEmitPathsInlinedFilterClosure3(private val upstream: Flow<Any?>,
    private val origin: Any?) : Flow<Any?> {
  public override suspend fun collect(collector: FlowCollector<Any?>) {
      upstream.collect(DirectoryRepomapPathCollectorEmitPathsFilter3Collector(collector, origin))
  }
}
