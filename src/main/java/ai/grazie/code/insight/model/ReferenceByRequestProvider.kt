/*
 * Collects the references in a file that answer a request, and gives the text each one names.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface ReferenceByRequestProvider<Path, Request, Reference> {
    suspend fun isApplicable(path: Path): Boolean

    suspend fun collectReferences(path: Path, request: Request): Flow<Reference>

    suspend fun text(path: Path, reference: Reference): String?
}
