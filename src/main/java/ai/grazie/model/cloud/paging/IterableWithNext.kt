package ai.grazie.model.cloud.paging

import kotlinx.serialization.Serializable

/** One page of [items]; [next] is the key to ask the following page with, null on the last page. */
@Serializable
data class IterableWithNext<T>(val items: List<T>, val next: String? = null)
