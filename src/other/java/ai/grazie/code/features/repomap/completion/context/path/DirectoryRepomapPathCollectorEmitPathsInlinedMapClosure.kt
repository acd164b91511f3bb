package ai.grazie.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: every collect rewraps the upstream values, so the map runs once per collection.
 */
class DirectoryRepomapPathCollectorEmitPathsInlinedMapClosure(private val upstream: Flow<Any?>) : Flow<Any?> {
  public override suspend fun collect(collector: FlowCollector<Any?>) {
      upstream.collect(DirectoryRepomapPathCollectorEmitPathsMap1Collector(collector))
  }
}
