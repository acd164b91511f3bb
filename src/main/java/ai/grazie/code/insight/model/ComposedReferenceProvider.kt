/*
 * Merges several reference providers into one, consulting them in list order.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat

class ComposedReferenceProvider<Path, Reference>(
    private val providers: List<ReferenceProvider<Path, Reference>>,
) : ReferenceProvider<Path, Reference> {

    override suspend fun isApplicable(path: Path): Boolean =
        providers.any { it.isApplicable(path) }

    /**
     * Each applicable provider's flow is collected fully before the next starts, so earlier
     * providers' references come first.
     */
    override suspend fun collectReferences(path: Path): Flow<Reference> =
        providers.asFlow().filter { it.isApplicable(path) }.flatMapConcat {
            it.collectReferences(path)
        }

    /**
     * First non-null text among applicable providers wins; null if none answers.
     */
    override suspend fun text(path: Path, reference: Reference): String? =
        providers.filter { it.isApplicable(path) }.firstNotNullOfOrNull { it.text(path, reference) }
}
