/*
 * Maps a reference, read as a character offset, to definition positions. If an identifier sits at
 * that offset, the first local resolver that accepts the path is tried. Global definitions by name
 * are used only when that yields nothing.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class DummyResolveProvider<Path : Any, Document : Any>(
    private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>,
    private val localResolveProviders: List<LocalResolveProvider<Path, Long>>,
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val queriedLanguages: LanguageSet = LanguageSet.Any,
) : ResolveProvider<Path, Long> {

    override suspend fun isApplicable(path: Path): Boolean {
        return true
    }

    override suspend fun resolve(path: Path, reference: Long): Flow<SourcePosition<Path>> {
        val documentText = documentProvider.textByPath(path) ?: return emptyFlow()
        // If there is no identifier at the offset, the local resolvers are not consulted either.
        val identifierName = extractIdentifierAtOffset(documentText, reference.toInt()) ?: return emptyFlow()
        // Only the first applicable local provider is asked. A later provider is skipped even when
        // the first returns nothing.
        val localDefinitions = localResolveProviders
            .firstOrNull { it.isApplicable(path) }
            ?.resolve(path, reference)
            .orEmpty()
        if (localDefinitions.isNotEmpty()) {
            return localDefinitions.asFlow()
        }
        // This fallback matches by name alone, and it keeps each definition whose file language is
        // in queriedLanguages.
        return definitionsProvider.getDefinitions(identifierName)
            .map { SourcePosition(it.path, it.offset) }
            .filter { queriedLanguages.contains(languageProvider.language(it.path)) }
    }

    // Expands around the offset over Java identifier characters; null when no non-blank identifier is found.
    private fun extractIdentifierAtOffset(text: String, offset: Int): String? {
        var start = offset
        var end = offset
        // For "a foo(" at offset 3, start stops at the space (1) and end stops at '(' (5), giving
        // substring(2, 5) = "foo".
        while (start >= 0 && start < text.length && text[start].isJavaIdentifierPart()) {
            start--
        }
        while (end < text.length && text[end].isJavaIdentifierPart()) {
            end++
        }
        // At the text end or on a non-identifier character, start stays equal to end, so the
        // result is null.
        return if (start < end) text.substring(start + 1, end).takeIf { it.isNotBlank() }
        else null
    }
}
