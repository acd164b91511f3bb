/*
 * Plugs JavaScript node types into PsiReferenceProvider. getReferenceNodes hands the parsed tree,
 * together with one reference set and one identifier set, to the shared identifiersOfReferences
 * helper and returns its flow unchanged.
 */
package ai.grazie.code.features.javascript

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow

/**
 * Reports the identifier of every JavaScript reference expression, in tree order; TypeScript files
 * share the same tree types, so the language is a parameter.
 */
internal class JavascriptEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    language: Language = Language.javaScript,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, language, syntaxNodeProvider) {

    /**
     * Only REFERENCE_EXPRESSION nodes are passed as references. Widening what counts as a
     * reference means editing this set.
     */
    private val referenceTypes: TokenSet = TokenSet.create(JSElementTypes.REFERENCE_EXPRESSION)

    /**
     * Passed alongside referenceTypes. It depends on no constructor argument, so every instance
     * holds an equal set.
     */
    private val identifierTypes: TokenSet = TokenSet.create(JSTokenTypes.IDENTIFIER)

    /**
     * The flow comes wholly from the helper; this class only chooses the two sets, which are the
     * same for JavaScript and TypeScript.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = identifiersOfReferences(ast, referenceTypes, identifierTypes)
}
