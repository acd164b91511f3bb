package ai.grazie.utils.cache

// The entries in write order; past total entries the oldest one is dropped
class StandardSuspendableCacheStandardSuspendableCacheDataClosure1x1(
    private val total: Int,
    initialCapacity: Int
) : LinkedHashMap<Any, CacheValue.WithTime<Any>>(initialCapacity) {
    /**
     * Checked after each insert: at total + 1 entries the eldest is dropped, so at most total
     * remain.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, CacheValue.WithTime<Any>>?): Boolean = size > total
}
