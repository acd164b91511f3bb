package ai.grazie.code.features.cli

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/**
 * Coroutine body that prints the line of code holding the place, indented below the place's own line.
 */
internal class RepoMapCommandRunClosure1x1x1x1x1(private val place: SourcePosition<Path>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing is printed when the file's text cannot be read.
        val text = JVMDocumentProvider.textByPath(place.path) ?: return
        val start = getCurrentLineBeginning(text, place.offset)
        // On the last line, substringBefore keeps the rest of the text.
        println("    " + text.substring(start).substringBefore('\n').trim())
    }
}
