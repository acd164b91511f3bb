/*
 * Forwards each emitted provider downstream only if it is applicable to the fixed path; other
 * providers are dropped without any signal.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.FlowCollector

class ApplicableCollector<Path, Request, Reference>(
    val downstream: FlowCollector<ReferenceByRequestProvider<Path, Request, Reference>>,
    val path: Path
) : FlowCollector<ReferenceByRequestProvider<Path, Request, Reference>> {
    override suspend fun emit(value: ReferenceByRequestProvider<Path, Request, Reference>) {
        if (value.isApplicable(path)) {
            downstream.emit(value)
        }
    }
}
