/*
 * Forwards each value downstream unless the resolver's workspace provider reports it as excluded.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

/** Drops values the workspace provider reports as excluded. */
class WorkspaceExclusionFilter<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver<T>,
) : FlowCollector<T> {
    /**
     * The exclusion check runs before downstream emit, so downstream collectors never receive an
     * excluded value.
     */
    override suspend fun emit(value: T) = when {
        resolver.workspaceProvider.isExcluded(value) -> Unit
        else -> downstream.emit(value)
    }
}
