package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/** Names one index: which production index, built by which indexer version. */
@Serializable
data class IndexDescriptor(val indexAlias: IndexAlias, val version: Int)
