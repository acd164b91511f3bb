/*
 * Supplies the Kotlin-specific tests that CommonLocalResolveProvider needs: which nodes are
 * identifiers, which open a scope and which it matches. Each test is a type check against a fixed
 * TokenSet, and the provider keeps no state beyond what it passes to the superclass.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.isRoot
import ai.solromex.rag.base.files.DocumentProvider
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Kotlin rules for the shared local resolve: its identifiers, scopes and declarations.
 */
class KotlinLocalResolveProvider<Path : Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.kotlin

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == KtTokens.IDENTIFIER

    /**
     * The root counts as a scope whatever its node type, in addition to the listed types.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.isRoot || node.elementTypeIn(scopeDefinitionElementTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    companion object {
        // CLASS and CLASS_BODY are both listed, as are FUN and BLOCK, so one declaration can open
        // nested scopes; FOR, CATCH and WHEN_ENTRY open scopes of their own instead of falling to
        // the enclosing block.
        private val scopeDefinitionElementTypes: TokenSet = TokenSet.create(KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.CLASS_BODY, KtNodeTypes.FUN, KtNodeTypes.BLOCK, KtNodeTypes.LAMBDA_EXPRESSION, KtNodeTypes.FOR, KtNodeTypes.CATCH, KtNodeTypes.WHEN_ENTRY)

        // Value parameters and destructuring entries match here alongside named declarations;
        // ENUM_ENTRY does not, unlike the symbol collector's set.
        private val matchNodeTypes: TokenSet = TokenSet.create(KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.FUN, KtNodeTypes.PROPERTY, KtNodeTypes.TYPEALIAS, KtNodeTypes.VALUE_PARAMETER, KtNodeTypes.DESTRUCTURING_DECLARATION_ENTRY)
    }
}
