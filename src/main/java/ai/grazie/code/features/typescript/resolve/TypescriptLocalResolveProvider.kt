/*
 * Gives the shared local resolve logic in CommonLocalResolveProvider its TypeScript-specific node
 * tests: which nodes are identifiers, which nodes open a scope, and which nodes count as matches.
 * Each override checks a node's type against a fixed type or type set, and the sets live in the
 * companion object. The only per-instance state is the language value. The language, document and
 * syntax node providers pass straight to the base class unchanged.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.dialects.TypeScriptParserDefinition
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptElementTypes as TypeScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class TypescriptLocalResolveProvider<Path : Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.typeScript

    override fun isIdentifier(node: SyntaxNode): Boolean {
        // Only the single IDENTIFIER token type counts, so keywords and other tokens are never
        // treated as names here.
        return node.type == JSTokenTypes.IDENTIFIER
    }

    companion object {
        /**
         * Scopes are function and class nodes, the TypeScript file node taken from a new parser
         * definition, and every block statement type. Because the file node is included, a file's
         * top level is itself a scope.
         */
        private val scopeDefinitionElementTypes =
            setOf(
                JSElementTypes.TYPESCRIPT_FUNCTION,
                JSElementTypes.TYPESCRIPT_CLASS,
                TypeScriptParserDefinition().fileNodeType,
            ) + JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS

        /**
         * Element types accepted by `matches`.
         */
        private val matchNodeTypes =
            JSElementTypes.BODY_VARIABLES +
                setOf(
                    JSElementTypes.TYPESCRIPT_CLASS,
                    TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER,
                    JSElementTypes.PROPERTY,
                    JSElementTypes.TYPESCRIPT_FUNCTION,
                )
    }

    override fun isScopeDefinition(node: SyntaxNode): Boolean {
        return node.elementTypeIn(scopeDefinitionElementTypes)
    }

    /**
     * The accepted types cover variable body elements, classes, TypeScript parameters, properties
     * and functions, so each of these can be a match while plain identifiers or expressions
     * cannot.
     */
    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchNodeTypes)
    }
}
