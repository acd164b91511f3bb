/*
 * Gives CommonSymbolCollector the Kotlin node types it works with: identifier tokens, the subtrees
 * it skips and the declaration kinds it collects. Each predicate is a single type check against a
 * fixed TokenSet.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Kotlin rules for the shared symbol collector: kotlin2
 */
class KotlinSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.kotlin

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == KtTokens.IDENTIFIER

    // Bodies and lambdas hold locals, which are no symbols; imports only name others' symbols.
    override fun isIgnored(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    /**
     * Value parameters and destructuring entries are absent, unlike the local resolve set, so only
     * class, object, function, property, type alias and enum entry nodes match.
     */
    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    companion object {
        // PACKAGE_DIRECTIVE is in the set as well, so the package name is skipped the same way as
        // import paths.
        private val ignoredTypes: TokenSet = TokenSet.create(KtNodeTypes.BLOCK, KtNodeTypes.LAMBDA_EXPRESSION, KtNodeTypes.IMPORT_DIRECTIVE, KtNodeTypes.PACKAGE_DIRECTIVE)

        private val matchedTypes: TokenSet = TokenSet.create(KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION, KtNodeTypes.FUN, KtNodeTypes.PROPERTY, KtNodeTypes.TYPEALIAS, KtNodeTypes.ENUM_ENTRY)
    }
}
