package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/** One indexed revision of a repository and whether its indexing has finished. */
@Serializable
data class IndexSnapshotInfo(val revision: String, val completed: Boolean)
