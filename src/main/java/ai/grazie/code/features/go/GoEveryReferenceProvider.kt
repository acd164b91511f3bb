/*
 * Walks a Go syntax tree and emits, for each reference expression, the identifier node that names
 * it. getReferenceNodes scans all descendants lazily inside a flow, and findIdentifierNode picks
 * that identifier. References with no identifier anywhere below them are dropped.
 */
package ai.grazie.code.features.go

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.visitDescendants
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.goide.GoTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class GoEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.go, syntaxNodeProvider) {

    private val referenceTypes: TokenSet =
        TokenSet.create(GoTypes.REFERENCE_EXPRESSION)

    private val identifierTypes = TokenSet.create(GoTypes.IDENTIFIER)

    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = flow {
        ast.descendants()
            .filter { it.elementTypeIn(referenceTypes) }
            .mapNotNull { findIdentifierNode(it) }
            .forEach { emit(it) }
    }

    private fun findIdentifierNode(node: SyntaxNode): SyntaxNode? {
        var identifierNode: SyntaxNode? = null

        // A match here returns at once, so the descendant walk below only runs when findFirstChild
        // finds no identifier.
        node.findFirstChild {
            it.elementTypeIn(identifierTypes)
        }?.let {
            return it
        }

        // Fall back to the last identifier found among all descendants
        node.visitDescendants { descendant ->
            if (descendant.elementTypeIn(identifierTypes)) {
                // Overwritten on each match, so the last identifier in visit order wins. It stays
                // null if there is none, and mapNotNull then skips the node.
                identifierNode = descendant
            }
        }

        return identifierNode
    }
}
