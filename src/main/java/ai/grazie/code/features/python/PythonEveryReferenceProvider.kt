package ai.grazie.code.features.python

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Reports the identifier of every Python reference expression, in tree order.
 */
internal class PythonEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.python, syntaxNodeProvider) {

    private val referenceTypes: TokenSet = TokenSet.create(PyElementTypes.REFERENCE_EXPRESSION)

    private val identifierTypes: TokenSet = TokenSet.create(PyTokenTypes.IDENTIFIER)

    // A qualified reference `a.b` names `b` itself; its qualifier `a` is a reference of its own.
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = flow {
        ast.descendants()
            .filter { it.elementTypeIn(referenceTypes) }
            .mapNotNull { node -> node.findFirstChild { it.elementTypeIn(identifierTypes) } }
            .forEach { emit(it) }
    }
}
