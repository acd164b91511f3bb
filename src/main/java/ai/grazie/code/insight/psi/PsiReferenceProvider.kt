package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * References of one language: the nodes that getReferenceNodes picks from each file's tree, named by their text.
 */
abstract class PsiReferenceProvider<Path>(
    protected val languageProvider: LanguageProvider<Path>,
    protected val documentProvider: DocumentProvider<Path, *>,
    protected val language: Language,
    protected val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ReferenceProvider<Path, SyntaxNode> {
    /**
     * Picks the reference nodes of one parsed tree, with one flow for each collectReferences call.
     */
    abstract fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode>

    /**
     * Applies only to files of exactly this provider's language.
     */
    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    /**
     * Empty when parse returns null for the file.
     */
    override suspend fun collectReferences(path: Path): Flow<SyntaxNode> =
        syntaxNodeProvider.parse(path)?.let { getReferenceNodes(it) } ?: emptyFlow()

    /**
     * Never null: a reference's name is its node text.
     */
    override suspend fun text(path: Path, reference: SyntaxNode): String? = reference.text.toString()

    /**
     * The identifier child of every node of [referenceTypes], in tree order. A qualified reference `a.b` names `b`
     * itself; its qualifier `a` is a reference of its own.
     */
    protected fun identifiersOfReferences(ast: SyntaxNode, referenceTypes: TokenSet, identifierTypes: TokenSet): Flow<SyntaxNode> = flow {
        // The tree is walked only when the flow is collected. A reference node with no identifier
        // child is skipped.
        ast.descendants()
            .filter { it.elementTypeIn(referenceTypes) }
            .mapNotNull { node -> node.findFirstChild { it.elementTypeIn(identifierTypes) } }
            .forEach { emit(it) }
    }
}
