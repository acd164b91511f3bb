/*
 * Passes to the wrapped collector only those values that the given read-only file system provider
 * counts as files.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.isFile
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector

class FilteredFileCollector<T : Any>(private val collector: FlowCollector<T>, private val select: FileSystemProvider.ReadOnly<T>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // Any other value is dropped without an error or signal.
    if (select.isFile(value)) {
      collector.emit(value)
    }
  }
}
