/*
 * Plugs Kotlin node types into PsiReferenceProvider, passing the language as Kotlin.
 * getReferenceNodes hands the tree and two token sets to identifiersOfReferences and returns that
 * flow as it is.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow

/**
 * Reports the identifier of every Kotlin reference expression, in tree order.
 */
internal class KotlinEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.kotlin, syntaxNodeProvider) {

    /**
     * Only Kotlin REFERENCE_EXPRESSION nodes are treated as references.
     */
    private val referenceTypes: TokenSet = TokenSet.create(KtNodeTypes.REFERENCE_EXPRESSION)

    /**
     * Built per instance but independent of the constructor arguments.
     */
    private val identifierTypes: TokenSet = TokenSet.create(KtTokens.IDENTIFIER)

    /**
     * The result order and content come from the shared helper; this class only picks the sets.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = identifiersOfReferences(ast, referenceTypes, identifierTypes)
}
