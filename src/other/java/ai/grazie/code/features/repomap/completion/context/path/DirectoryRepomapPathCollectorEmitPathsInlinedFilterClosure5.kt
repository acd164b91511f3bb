package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect rereads the upstream, passing on only values whose size is below the owner's
 * configured limit.
 */
class DirectoryRepomapPathCollectorEmitPathsInlinedFilterClosure5(private val upstream: Flow<Any?>,
    private val owner: DirectoryRepomapPathCollector) : Flow<Any?> {
  public override suspend fun collect(collector: FlowCollector<Any?>) {
      upstream.collect(DirectoryRepomapPathCollectorEmitPathsFilter5Collector(collector, owner))
  }
}
