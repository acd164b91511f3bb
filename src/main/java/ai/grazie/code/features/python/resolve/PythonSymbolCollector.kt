/*
 * Supplies the Python node tests that CommonSymbolCollector uses to gather a file's symbols. These
 * tests pick out identifier tokens, the subtrees to skip and the node types that count as symbols.
 * Classes, functions and assignment targets are matched, while lambdas, import statements and
 * function bodies are skipped.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Python rules for the shared symbol collector: python2
 */
class PythonSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.python

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == PyTokenTypes.IDENTIFIER

    // A function's body holds its locals, which are no symbols; imports only name others' symbols.
    override fun isIgnored(node: SyntaxNode): Boolean =
        (node.type == PyElementTypes.STATEMENT_LIST && node.parent()?.type == PyElementTypes.FUNCTION_DECLARATION) || node.elementTypeIn(ignoredTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    companion object {
        // Each lambda is skipped together with everything inside it. Both forms of import are
        // skipped, `import a` and `from a import b`.
        private val ignoredTypes: TokenSet = TokenSet.create(PyElementTypes.LAMBDA_EXPRESSION, PyElementTypes.IMPORT_STATEMENT, PyElementTypes.FROM_IMPORT_STATEMENT)

        // Unlike matchNodeTypes in PythonLocalResolveProvider, this set leaves out
        // NAMED_PARAMETER, so a function's parameters are never matched as symbols. Assignment
        // targets are matched only outside the subtrees that isIgnored excludes, so `x = 1` inside
        // a function body adds nothing.
        private val matchedTypes: TokenSet = TokenSet.create(PyElementTypes.CLASS_DECLARATION, PyElementTypes.FUNCTION_DECLARATION, PyElementTypes.TARGET_EXPRESSION)
    }
}
