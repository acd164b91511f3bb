package ai.grazie.code.features.python.completion.context.providers

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.python.completion.context.extractor.PythonDeclarationsContextExtractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

/** The top-level declarations of a Python file, each as source text with the bodies left out. */
interface PythonDeclarationsProvider<Path> {
    /** [includePrivate]: also `_name` declarations (dunder names like `__init__` are always kept). */
    data class DeclarationOptions(val includePrivate: Boolean = false)

    suspend fun collectDeclarations(path: Path, options: DeclarationOptions): Flow<String>
}

/** The declarations of [path], one a line group, as one context of the declarations type. */
suspend fun <Path> Flow<String>.toCollectedContext(path: Path, origin: String): CollectedContext<Path> {
    // A blank line separates declarations; an empty flow gives empty content.
    val content = toList().joinToString("\n\n")
    // The same text is also stored under CodeSnippetKey.
    return CollectedContext(path, content, origin, PythonDeclarationsContextExtractor.contextType).apply { put(CodeSnippetKey, content) }
}
