/*
 * Supplies the TypeScript node tests that CommonSymbolCollector uses to gather a file's symbols.
 * These tests pick out identifier tokens, the subtrees to skip and the node types that count as
 * symbols. Block statements and import declarations are ignored. Variables and TypeScript
 * functions, classes, interfaces, enums and type aliases are matched.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * TypeScript rules for the shared symbol collector: top-level and member declarations, types
 * included.
 */
internal class TypescriptSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.typeScript

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JSTokenTypes.IDENTIFIER

    // Function bodies and imports add no symbols.
    override fun isIgnored(node: SyntaxNode): Boolean =
        node.elementTypeIn(JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS) || node.type == JSElementTypes.IMPORT_DECLARATION

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    companion object {
        // The plus imported from the common resolve package joins the body variable types with
        // five TypeScript declaration kinds. One elementTypeIn call in matches then checks all of
        // them.
        private val matchedTypes =
            JSElementTypes.BODY_VARIABLES +
                setOf(
                    JSElementTypes.TYPESCRIPT_FUNCTION,
                    JSElementTypes.TYPESCRIPT_CLASS,
                    JSElementTypes.TYPESCRIPT_INTERFACE,
                    JSElementTypes.TYPESCRIPT_ENUM,
                    JSElementTypes.TYPESCRIPT_TYPE_ALIAS,
                )
    }
}
