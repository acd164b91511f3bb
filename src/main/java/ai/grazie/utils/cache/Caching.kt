package ai.grazie.utils.cache

object Caching {
    /**
     * A cache of at most maxSize entries, the oldest written dropped first; with expirationInterval
     * (milliseconds), entries written longer ago than that are dropped on the next put.
     */
    @Suppress("UNCHECKED_CAST")
    fun <K : Any, V : Any> suspendable(maxSize: Int, expirationInterval: Int? = null): SuspendableCache<K, V> =
        StandardSuspendableCacheStandardSuspendableCacheClosure(maxSize, expirationInterval) as SuspendableCache<K, V>

    /** A cache of at most [capacity] entries that never expire. */
    fun <K : Any, V : Any> suspendable(capacity: Int): SuspendableCache<K, V> = suspendable(maxSize = capacity, expirationInterval = null)

    /**
     * toInt keeps the low 32 bits, so values above Int.MAX_VALUE turn negative.
     */
    fun <K : Any, V : Any> suspendable(maxSize: UInt, expirationInterval: UInt): SuspendableCache<K, V> =
        suspendable(maxSize.toInt(), expirationInterval.toInt())
}
