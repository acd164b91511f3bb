/*
 * Converts snapshot metadata and its nested size metadata into the JS-side types, narrowing each
 * count with toInt and mapping permanent onto isPermanent.
 */
package ai.grazie.code.indexing.model.snapshot

/**
 * A null sizeMetadata maps to null rather than to an empty size object.
 */
fun SnapshotMetadata.toJS(): JSSnapshotMetadata = JSSnapshotMetadata(
    snapshot = snapshot,
    repository = repository,
    createdAt = createdAt,
    clusters = clusters.toInt(),
    completed = completed,
    completionPercent = completionPercent,
    sizeMetadata = sizeMetadata?.toJS(),
    isPermanent = permanent,
    committerTime = committerTime,
)

fun SnapshotSizeMetadata.toJS(): JSSnapshotSizeMetadata = JSSnapshotSizeMetadata(
    filesCount = filesCount.toInt(),
    filesSizeKB = filesSizeKB.toInt(),
    filesProcessed = filesProcessed.toInt(),
    kBytesProcessed = kBytesProcessed.toInt(),
    locProcessed = locProcessed.toInt(),
)
