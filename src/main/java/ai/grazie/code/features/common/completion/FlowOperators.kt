package ai.grazie.code.features.common.completion

import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The items cached under [key], or else this flow's items, cached under [key] once the flow
 * completes (a collection stopped early caches nothing).
 */
fun <T> Flow<T>.cachedIn(cache: SuspendableCache<String, List<T>>, key: String): Flow<T> = flow {
    // On a cache hit the upstream flow is never collected.
    val cached = cache.get(key)
    if (cached != null) {
        emitAll(cached.asFlow())
        return@flow
    }
    // The put runs only after collect returns normally. A collector that stops early ends the flow
    // with a cancellation exception, so nothing is cached.
    val items = mutableListOf<T>()
    collect {
        items.add(it)
        emit(it)
    }
    cache.put(key, items)
}

/** Each item once, at its first occurrence. */
fun <T> Flow<T>.distinct(): Flow<T> = flow {
    // seen keeps every distinct item for the whole collection and compares them by equals and
    // hashCode.
    val seen = mutableSetOf<T>()
    collect { if (seen.add(it)) emit(it) }
}

/** The items that come within [timeout] of the start of the collection; then the flow ends normally. */
fun <T> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> =
    if (timeout.isInfinite()) this else channelFlow { withTimeoutOrNull(timeout) { collect { send(it) } } }
