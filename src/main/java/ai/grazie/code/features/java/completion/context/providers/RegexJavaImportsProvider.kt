/*
 * Reads Java imports without parsing the file. The file text is scanned with one multiline regex,
 * and each match becomes an ImportedQualifiedName. Only files detected as Java are applicable.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * The `import [static] a.b.C;` directives of a Java file, found by a regular expression: the
 * qualifier segments are the source, the last segment the name (null for `.*`).
 */
class RegexJavaImportsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val languageProvider: LanguageProvider<Path>,
) : ImportsProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == Language.java

    override suspend fun collectImports(path: Path): Flow<ImportedQualifiedName> {
        // A path with no document gives an empty flow.
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyList<ImportedQualifiedName>().asFlow()
        // Every match is collected into a list before it is returned as a flow, so the whole text
        // is scanned up front.
        return IMPORT_REGEX.findAll(text).map { match ->
            val segments = match.groupValues[1].replace(WHITESPACE, "").split('.')
            // Example: `import java.util.List;` gives the segments [java, util, List], that is the
            // source [java, util] and the name List. `import java.util.*;` gives a null name, and
            // `import static a.B.c;` gives the source [a, B] and the name c.
            ImportedQualifiedName(segments.dropLast(1), segments.last().takeIf { it != "*" })
        }.toList().asFlow()
    }

    private companion object {
        /**
         * Whitespace is allowed around dots, which is why WHITESPACE is removed from the capture.
         * `*` may follow only a dot, and the directive must start its line after optional
         * whitespace.
         */
        val IMPORT_REGEX = Regex("""^\s*import\s+(?:static\s+)?([\w$]+(?:\s*\.\s*(?:[\w$]+|\*))*)\s*;""", RegexOption.MULTILINE)
        val WHITESPACE = Regex("""\s+""")
    }
}
