package ai.grazie.code.features.python.completion.context.providers

import kotlinx.coroutines.flow.Flow

/** The top-level declarations of a Python file, each as source text with the bodies left out. */
interface PythonDeclarationsProvider<Path> {
    /** [includePrivate]: also `_name` declarations (dunder names like `__init__` are always kept). */
    data class DeclarationOptions(val includePrivate: Boolean = false)

    suspend fun collectDeclarations(path: Path, options: DeclarationOptions): Flow<String>
}
