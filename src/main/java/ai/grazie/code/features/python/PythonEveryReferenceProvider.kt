/*
 * Plugs Python node types into PsiReferenceProvider: a reference is a REFERENCE_EXPRESSION node,
 * and what gets reported is its IDENTIFIER token, found by the inherited identifiersOfReferences.
 */
package ai.grazie.code.features.python

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow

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

    /**
     * Both sets are built once per provider and reused on every call, which walks the given tree
     * through identifiersOfReferences.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = identifiersOfReferences(ast, referenceTypes, identifierTypes)
}
