/*
 * Merges a list of providers into one provider: applicable if any member is, references
 * concatenated member by member, and text from the first applicable member returning non-null.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat

class ComposedReferenceByRequestProvider<Path, Request, Reference>(
    private val providers: List<ReferenceByRequestProvider<Path, Request, Reference>>
) : ReferenceByRequestProvider<Path, Request, Reference> {

    /**
     * Stops at the first applicable provider; an empty list yields false.
     */
    override suspend fun isApplicable(path: Path): Boolean {
        return providers.any { it.isApplicable(path) }
    }

    override suspend fun collectReferences(path: Path, request: Request): Flow<Reference> {
        // flatMapConcat drains each provider's flow before starting the next, so references stay
        // in list order.
        return ComposedReferenceByRequestProviderCollectReferencesInlinedFilterClosure(providers.asFlow(), path)
            .flatMapConcat { it.collectReferences(path, request) }
    }

    override suspend fun text(path: Path, reference: Reference): String? {
        // Only applicable providers are asked; the first non-null text wins
        providers.filter { it.isApplicable(path) }.forEach {
            it.text(path, reference)?.also { return@text it }
        }
        return null
    }
}
