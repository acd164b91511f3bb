package ai.grazie.utils.mpp

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A data class, so keys for the same mutex are equal and a nested call finds the element added by
 * an outer one.
 */
private data class ReentrantLockKey(val mutex: Mutex) : CoroutineContext.Key<ReentrantLockElement>

private class ReentrantLockElement(override val key: ReentrantLockKey) : CoroutineContext.Element

/**
 * Like withLock, but a coroutine already holding this mutex runs block directly instead of
 * waiting for itself.
 */
suspend fun <T> Mutex.withReentrantLock(block: suspend () -> T): T {
    val key = ReentrantLockKey(this)
    if (coroutineContext[key] != null) return block()
    return withContext(ReentrantLockElement(key)) { withLock { block() } }
}
