/*
 * Parses a file, or text in a given language, into a syntax tree, or null.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.Language

import fleet.com.jetbrains.lang.syntax.SyntaxNode

interface SyntaxNodeProvider<Path> {
    suspend fun parse(path: Path): SyntaxNode?

    suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode?
}
