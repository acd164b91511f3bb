/*
 * Gives the shared PsiReferenceProvider its Java settings: the language and two node-type sets.
 * The inherited identifiersOfReferences uses these sets to report the identifier tokens of
 * reference expressions in a parsed Java tree.
 */
package ai.grazie.code.features.java

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow

/**
 * Reports the identifier of every Java reference expression, in tree order.
 */
internal class JavaEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.java, syntaxNodeProvider) {

    /**
     * Only nodes of this single element type are treated as references.
     */
    private val referenceTypes: TokenSet = TokenSet.create(JavaElementType.REFERENCE_EXPRESSION)

    /**
     * Within a reference, only IDENTIFIER tokens are reported, not the dots or other tokens around
     * them.
     */
    private val identifierTypes: TokenSet = TokenSet.create(JavaTokenType.IDENTIFIER)

    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = identifiersOfReferences(ast, referenceTypes, identifierTypes)
}
