/*
 * Gives CommonLocalResolveProvider its JavaScript hooks: which token is an identifier, which nodes
 * open a scope and which nodes declare names. The two sets live in the companion object and are
 * shared by all instances.
 */
package ai.grazie.code.features.javascript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.isRoot
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * JavaScript rules for the shared local resolve: the file, functions, classes and blocks are scopes.
 */
internal class JavascriptLocalResolveProvider<Path : Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    /**
     * Fixed to JavaScript. Unlike the reference provider, this class takes no language parameter.
     */
    override val language: Language = Language.javaScript

    /**
     * A plain type equality against the identifier token; no token set is involved.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JSTokenTypes.IDENTIFIER

    /**
     * The root check comes first, so the file itself is a scope even though no file type is in
     * scopeDefinitionElementTypes.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.isRoot || node.elementTypeIn(scopeDefinitionElementTypes)

    /**
     * A node matches when its type is in matchNodeTypes; scope definitions and matches are decided
     * independently.
     */
    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    /**
     * Built once and shared by every instance.
     */
    companion object {
        // Joins a Kotlin set of three types with the BLOCK_STATEMENTS token set through the plus
        // imported from the common resolve package.
        private val scopeDefinitionElementTypes =
            setOf(
                JSElementTypes.FUNCTION_DECLARATION,
                JSElementTypes.FUNCTION_EXPRESSION,
                JSElementTypes.CLASS,
            ) + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS

        // FUNCTION_EXPRESSION is a scope here but not a match, so a function expression opens a
        // scope without itself being a declaration. FUNCTION_DECLARATION and CLASS are both scopes
        // and matches.
        private val matchNodeTypes =
            JSElementTypes.BODY_VARIABLES +
                setOf(
                    JSElementTypes.CLASS,
                    JSElementTypes.FORMAL_PARAMETER,
                    JSElementTypes.FUNCTION_DECLARATION,
                )
    }
}
