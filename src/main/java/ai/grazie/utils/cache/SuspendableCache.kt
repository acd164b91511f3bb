package ai.grazie.utils.cache

/**
 * Keys and values are non-null, so a null from get always means a miss.
 */
interface SuspendableCache<K : Any, V : Any> {
    /**
     * The cached value, or null when the key is absent or has expired.
     */
    suspend fun get(key: K): V?

    suspend fun put(key: K, value: V)

    suspend fun invalidate(key: K)

    suspend fun clear()

    /**
     * The cached value, loaded and stored first when absent.
     */
    suspend fun getOrPut(key: K, loader: suspend () -> V): V
}
