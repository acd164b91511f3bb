package ai.grazie.code.features.completion.tasks

import ai.grazie.model.task.data.TaskStreamData

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the content of each stream chunk downstream
class ContentMappingCollector<T>(private val downstream: FlowCollector<String>): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast to TaskStreamData is unchecked at compile time; a value of any other type
        // throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        value as TaskStreamData
        downstream.emit(value.content)
    }
}
