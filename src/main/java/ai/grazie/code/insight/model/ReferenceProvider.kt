package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * The references in one file and the names they carry.
 */
interface ReferenceProvider<Path, Reference> {
    suspend fun isApplicable(path: Path): Boolean

    suspend fun collectReferences(path: Path): Flow<Reference>

    /**
     * The referenced name, or null when the reference has none.
     */
    suspend fun text(path: Path, reference: Reference): String?
}
