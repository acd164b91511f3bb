/*
 * Forwards a value downstream only when isFile on the resolver's fs returns true, and drops every
 * other value without raising an error.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.isFile
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only values that are regular files. */
class FileFilter<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver<T>,
) : FlowCollector<T> {
    /**
     * Both branches yield Unit, so a dropped value returns normally.
     */
    override suspend fun emit(value: T) = when {
        resolver.fs.isFile(value) -> downstream.emit(value)
        else -> Unit
    }
}
