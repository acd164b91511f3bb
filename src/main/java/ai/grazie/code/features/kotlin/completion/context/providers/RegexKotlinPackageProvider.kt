/*
 * Reads a Kotlin file's package name from its raw text with one multiline regular expression,
 * without parsing.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.PackageProvider
import ai.solromex.rag.base.files.DocumentProvider

/** The `package a.b.c` directive of a Kotlin file, found by a regular expression. */
class RegexKotlinPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    override suspend fun getPackageName(path: Path): String? {
        // No text for the path gives null.
        val text = Documents.charsByPath(documentProvider, path) ?: return null
        // The first match wins. A file without a directive also gives null, and backticks are
        // stripped from the name.
        return PACKAGE_REGEX.find(text)?.groupValues?.get(1)?.replace("`", "")
    }

    private companion object {
        /**
         * The directive must fill its whole line, with an optional semicolon, so a trailing
         * comment prevents a match.
         */
        val PACKAGE_REGEX = Regex("""^\s*package\s+([\w`]+(?:\.[\w`]+)*)\s*;?\s*$""", RegexOption.MULTILINE)
    }
}
