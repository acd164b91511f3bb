/*
 * Forwards to the wrapped collector only those paths, as reported by the resolver's file system,
 * whose name matches the target name, so it can sit between any path source and its consumer.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on files whose name without extension, or directories whose name, equals [nameWithoutExtension].
 */
class MatchingEntryCollector<Path>(
    private val collector: FlowCollector<Path>,
    private val resolver: PythonImportsResolver<Path>,
    private val nameWithoutExtension: String,
) :
    FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        val name = resolver.fs.name(value)
        // Only the last dot is cut, so "pkg.mod.py" compares as "pkg.mod"; directories compare by
        // their full name.
        if (resolver.fs.isFile(value) && name.substringBeforeLast('.') == nameWithoutExtension ||
            resolver.fs.isDirectory(value) && name == nameWithoutExtension
        ) {
            collector.emit(value)
        }
    }
}
