package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only files smaller than the configured size limit. */
class FileSizeFilter<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) = when {
        // The comparison is strict, so a file exactly at fileSizeLimit is dropped; with a limit of
        // 100, a 99-byte file passes.
        resolver.fs.size(value) < resolver.configuration.fileSizeLimit -> downstream.emit(value)
        else -> Unit
    }
}
