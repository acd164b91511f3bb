/*
 * Gives CommonSymbolCollector its JavaScript hooks: identifier test, skipped subtrees and matched
 * declarations. Skipping is decided per node by type, either within the block-statement set or
 * equal to the import declaration, while matching uses one shared token set.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * JavaScript rules for the shared symbol collector: top-level and class-member declarations.
 */
class JavascriptSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    /**
     * Fixed to JavaScript, even for trees that the reference provider would treat as TypeScript.
     */
    override val language: Language = Language.javaScript

    /**
     * Equality against the identifier token, as in the local resolve provider.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JSTokenTypes.IDENTIFIER

    // Block statements hold function bodies, whose locals are no symbols; imports only name others'.
    override fun isIgnored(node: SyntaxNode): Boolean =
        node.elementTypeIn(JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS) || node.type == JSElementTypes.IMPORT_DECLARATION

    /**
     * Unlike the local resolve provider, formal parameters are not in the set, so they never match
     * here.
     */
    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * Built once and shared by every instance.
     */
    companion object {
        // Variables and functions count together with classes and fields. Together with isIgnored,
        // those inside block statements are left out.
        private val matchedTypes: TokenSet = TokenSet.create(
            JSElementTypes.FUNCTION_DECLARATION,
            JSElementTypes.CLASS,
            JSElementTypes.VARIABLE,
            JSElementTypes.FIELD,
        )
    }
}
