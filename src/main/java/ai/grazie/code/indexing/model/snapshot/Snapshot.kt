/*
 * Serializable records of repository snapshots and the progress of their indexing, plus copies for
 * JavaScript. SnapshotMetadata nests an optional SnapshotSizeMetadata. The JS types mirror them
 * field for field, but narrow the counters from Long to Int, rename permanent to isPermanent and
 * have no defaults, so whatever builds them must supply every field.
 */
package ai.grazie.code.indexing.model.snapshot

import kotlinx.serialization.Serializable

/** One revision of a repository. */
@Serializable
data class Snapshot(val repo: String, val rev: String)

/** What indexed a snapshot. */
@Serializable
enum class SnapshotIndexerType { UNSPECIFIED, CLOUD, LOCAL }

/** The state of one snapshot's index. */
@Serializable
data class SnapshotMetadata(
    val snapshot: String,
    val repository: String,
    val createdAt: Long,
    val clusters: Long,
    val completed: Boolean,
    val completionPercent: Double,
    val sizeMetadata: SnapshotSizeMetadata? = null,
    val permanent: Boolean = false,
    val committerTime: Long? = null,
)

/**
 * Sizes and progress counters of one snapshot; SnapshotMetadata leaves them null by default.
 */
@Serializable
data class SnapshotSizeMetadata(
    val filesCount: Long,
    val filesSizeKB: Long,
    val filesProcessed: Long,
    val kBytesProcessed: Long,
    val locProcessed: Long,
)

/** [SnapshotMetadata] with plain numbers, for JavaScript callers. */
data class JSSnapshotMetadata(
    val snapshot: String,
    val repository: String,
    val createdAt: Long,
    val clusters: Int,
    val completed: Boolean,
    val completionPercent: Double,
    val sizeMetadata: JSSnapshotSizeMetadata?,
    val isPermanent: Boolean,
    val committerTime: Long?,
)

data class JSSnapshotSizeMetadata(
    val filesCount: Int,
    val filesSizeKB: Int,
    val filesProcessed: Int,
    val kBytesProcessed: Int,
    val locProcessed: Int,
)
