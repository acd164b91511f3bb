package ai.grazie.code.files.model.search

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values not seen before.
internal class TextSearchProviderDistinctPathsClosure1x1<T>(
    private val past: MutableSet<Any?>,
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // add returns false for a value already in past, so repeats are dropped. past grows with
        // every distinct value.
        if (past.add(value)) collector.emit(value)
    }
}
