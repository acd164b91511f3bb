package ai.grazie.code.files.model.search

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Collects the source flow through a collector that tracks already seen entries.
internal class TextSearchProviderDistinctPathsClosure<T>(
    private val thisDistinctPaths: Flow<T>
) : suspend (FlowCollector<T>) -> Unit {
    /**
     * A fresh set is created on each collection, so every collector of the returned flow sees its
     * own duplicates filtered independently, and first-seen order is kept.
     */
    override suspend fun invoke(collector: FlowCollector<T>) {
        val past: MutableSet<Any?> = LinkedHashSet()
        thisDistinctPaths.collect(TextSearchProviderDistinctPathsClosure1x1(past, collector))
    }
}
