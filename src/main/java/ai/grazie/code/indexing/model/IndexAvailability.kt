package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/**
 * Shows which snapshots are available for the specified index alias.
 */
@Serializable
data class IndexAvailability(
    val indexAlias: IndexAlias,
    val snapshots: List<IndexSnapshotInfo>,
)
