/*
 * Resolves a reference in a file to the source positions it points to.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface ResolveProvider<Path, Reference> {
    suspend fun isApplicable(path: Path): Boolean

    suspend fun resolve(path: Path, reference: Reference): Flow<SourcePosition<Path>>
}
