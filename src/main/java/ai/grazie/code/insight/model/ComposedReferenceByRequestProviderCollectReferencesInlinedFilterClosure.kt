/*
 * A cold flow wrapper: nothing runs until collect is called. Each collection re-collects the
 * source through a new ApplicableCollector bound to the same path.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Re-emits only the providers applicable to the path
class ComposedReferenceByRequestProviderCollectReferencesInlinedFilterClosure<Path, Request, Reference>(
    private val source: Flow<ReferenceByRequestProvider<Path, Request, Reference>>,
    private val path: Path
) : Flow<ReferenceByRequestProvider<Path, Request, Reference>> {
    override suspend fun collect(collector: FlowCollector<ReferenceByRequestProvider<Path, Request, Reference>>) {
        // Downstream sees only what ApplicableCollector forwards.
        source.collect(ApplicableCollector(collector, path))
    }
}
