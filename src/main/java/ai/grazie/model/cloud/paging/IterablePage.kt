package ai.grazie.model.cloud.paging

import kotlinx.serialization.Serializable

/** Asks for one page: the items after [next] (from the start when null), at most [limit] of them. */
@Serializable
data class IterablePage<T>(val next: T? = null, val limit: Int = 100)
