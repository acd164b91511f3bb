/*
 * Serialises every cache operation through one reentrant mutex over a shared store. put stores a
 * freshly timestamped value and, when maxMillis is set, prunes stale entries from the iteration
 * front. getOrPut builds on get and put while already holding the lock.
 */
package ai.grazie.utils.cache

import ai.grazie.utils.mpp.time.Time
import ai.grazie.utils.mpp.withReentrantLock
import kotlinx.coroutines.sync.Mutex
import kotlin.math.max

class StandardSuspendableCacheStandardSuspendableCacheClosure internal constructor(
    total: Int,
    private val maxMillis: Int?
) : SuspendableCache<Any, Any> {
    private val mutex: Mutex = Mutex()
    private val data: StandardSuspendableCacheStandardSuspendableCacheDataClosure1x1 =
        StandardSuspendableCacheStandardSuspendableCacheDataClosure1x1(total, max(16, total / 4))

    override suspend fun get(key: Any): Any? = mutex.withReentrantLock { data[key]?.value }

    override suspend fun put(key: Any, value: Any) = mutex.withReentrantLock {
        data.remove(key)
        data.put(key, CacheValue.WithTime.Default(value))
        if (maxMillis != null) {
            val now = Time.epochMillis()
            // With maxMillis 1000 at now 5000, border is 4000: an entry with epoch 3999 is
            // dropped, while one at 4000 stops the loop.
            val border = now - maxMillis

            // Drop the oldest entries from the front until one is still fresh
            val entries = data.iterator()
            while (entries.hasNext() && entries.next().value.epoch < border) {
                entries.remove()
            }
        }
    }

    override suspend fun invalidate(key: Any) {
        mutex.withReentrantLock { data.remove(key) }
    }

    override suspend fun clear() = mutex.withReentrantLock { data.clear() }

    /**
     * loader runs while the lock is held, so the nested get and put rely on the lock being
     * reentrant, and other callers wait until loading finishes.
     */
    override suspend fun getOrPut(key: Any, loader: suspend () -> Any): Any = mutex.withReentrantLock {
        if (get(key) == null) {
            put(key, loader())
        }

        get(key)!!
    }
}
