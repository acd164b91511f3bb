/*
 * Reads the package name of a Java file from its text with a single regex, without parsing.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.model.PackageProvider
import ai.solromex.rag.base.files.DocumentProvider

/** The `package a.b.c;` directive of a Java file, found by a regular expression. */
class RegexJavaPackageProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
) : PackageProvider<Path> {
    override suspend fun getPackageName(path: Path): String? {
        // Gives null when the path has no document.
        val text = Documents.charsByPath(documentProvider, path) ?: return null
        // Only the first match counts, and spaces around dots are removed, so `package a . b;`
        // gives "a.b"; no match gives null.
        return PACKAGE_REGEX.find(text)?.groupValues?.get(1)?.replace(WHITESPACE, "")
    }

    private companion object {
        val PACKAGE_REGEX = Regex("""^\s*package\s+([\w$]+(?:\s*\.\s*[\w$]+)*)\s*;""", RegexOption.MULTILINE)
        val WHITESPACE = Regex("""\s+""")
    }
}
