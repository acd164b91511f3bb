/*
 * Serializable processed-work totals; langFileCount defaults to an empty map when omitted from
 * input.
 */
package ai.grazie.code.indexing.model.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotProcessedInfo(
    val filesProcessed: Long,
    val kBytesProcessed: Long,
    val locProcessed: Long,
    val langFileCount: Map<String, Long> = emptyMap(),
)
