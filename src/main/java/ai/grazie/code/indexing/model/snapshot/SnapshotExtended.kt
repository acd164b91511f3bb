/*
 * Describes a repository revision plus optional indexing metadata, and can reduce it to a plain
 * Snapshot.
 */
package ai.grazie.code.indexing.model.snapshot

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SnapshotExtended(
    val repo: String,
    val rev: String,
    val indexerType: SnapshotIndexerType = SnapshotIndexerType.UNSPECIFIED,
    val branches: Set<String> = emptySet(),
    val indexerLibraryVersion: String? = null,
    val committerTime: Timestamp? = null,
) {
    /**
     * Keeps only repo and rev, dropping branches, indexer type, library version and committer
     * time.
     */
    fun asSnapshot(): Snapshot = Snapshot(repo, rev)

    /**
     * Joins the fields as key=value pairs separated by commas, with nulls printed as "null".
     */
    override fun toString(): String =
        "repository=$repo," +
            "revision=$rev," +
            "branches=$branches," +
            "indexerType=$indexerType," +
            "indexerLibraryVersion=$indexerLibraryVersion," +
            "committerTime=$committerTime"
}
