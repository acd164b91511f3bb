/*
 * Holds a repository's identity, its index descriptor and aggregate index statistics as
 * serializable data; only identity and index size are always set, while `snapshotCount` has no
 * default and must be passed, possibly null.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryIdentifier
import kotlinx.serialization.Serializable

/**
 * Properties with a null default may be missing from decoded input.
 */
@Serializable
data class IndexedRepositoryAggregated(
    val repository: RepositoryIdentifier,
    val indexDescriptor: IndexDescriptor,

    val indexSizeBytes: Long,
    val snapshotCount: Long?,

    val completedSnapshotCount: Long? = null,

    val totalFileSizeKb: Long? = null,
    val codeToIndexRatio: Double? = null,
    val avgIncrRatio: Double? = null,
    val lastSnapshotAtEpochMillis: Long? = null,
) {
    /**
     * An empty companion lets extension members be declared on the type itself.
     */
    companion object
}
