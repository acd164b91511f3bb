/*
 * Supplies the Python node tests that CommonLocalResolveProvider uses to resolve names within one
 * file. These tests pick out identifier tokens, the nodes that open a scope and the nodes that
 * declare a name.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.isRoot
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Python rules for the shared local resolve: its identifiers, scopes and declarations.
 */
class PythonLocalResolveProvider<Path : Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.python

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == PyTokenTypes.IDENTIFIER

    /**
     * The file root counts as a scope, so module-level names have one too. Each class, function
     * and lambda opens its own scope inside it.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.isRoot || node.elementTypeIn(scopeDefinitionElementTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    companion object {
        private val scopeDefinitionElementTypes: TokenSet = TokenSet.create(PyElementTypes.CLASS_DECLARATION, PyElementTypes.FUNCTION_DECLARATION, PyElementTypes.LAMBDA_EXPRESSION)

        // Named parameters count as declarations here, so a name in a function body can match its
        // parameter. Target expressions are assignment targets, such as x in `x = 1`.
        private val matchNodeTypes: TokenSet = TokenSet.create(PyElementTypes.CLASS_DECLARATION, PyElementTypes.FUNCTION_DECLARATION, PyElementTypes.TARGET_EXPRESSION, PyElementTypes.NAMED_PARAMETER)
    }
}
