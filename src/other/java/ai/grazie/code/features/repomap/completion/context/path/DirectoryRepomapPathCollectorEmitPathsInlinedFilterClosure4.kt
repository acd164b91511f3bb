package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect rereads the upstream and skips values the owner's workspace provider reports as
 * excluded.
 */
class DirectoryRepomapPathCollectorEmitPathsInlinedFilterClosure4(private val upstream: Flow<Any?>,
    private val owner: DirectoryRepomapPathCollector) : Flow<Any?> {
  public override suspend fun collect(collector: FlowCollector<Any?>) {
      upstream.collect(DirectoryRepomapPathCollectorEmitPathsFilter4Collector(collector, owner))
  }
}
