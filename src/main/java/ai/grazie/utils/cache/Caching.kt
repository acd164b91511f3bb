package ai.grazie.utils.cache

object Caching {
    /**
     * A cache of at most maxSize entries, the oldest written dropped first; with expirationInterval
     * (milliseconds), entries written longer ago than that are dropped on the next put.
     */
    @Suppress("UNCHECKED_CAST")
    fun <K : Any, V : Any> suspendable(maxSize: Int, expirationInterval: Int? = null): SuspendableCache<K, V> =
        StandardSuspendableCacheStandardSuspendableCacheClosure(maxSize, expirationInterval) as SuspendableCache<K, V>
}
