/*
 * Merges several resolve providers into one that applies when any member does.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge

class ComposedResolveProvider<Path, Reference>(providers: List<ResolveProvider<Path, Reference>>): ResolveProvider<Path, Reference> {
    private val providers = providers

    override suspend fun isApplicable(path: Path): Boolean {
        // Stops at the first true; an empty provider list gives false.
        return providers.any { it.isApplicable(path) }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun resolve(path: Path, reference: Reference): Flow<SourcePosition<Path>> {
        // flatMapMerge collects the applicable providers' flows concurrently, so positions may
        // interleave rather than follow list order.
        return providers.asFlow().filter { it.isApplicable(path) }.flatMapMerge { it.resolve(path, reference) }
    }
}
