/*
 * Adapts the shared CommonLocalResolveProvider to Java. It names the language and supplies three
 * node tests: which tokens are identifiers, which nodes open a scope, and which nodes are
 * declarations that a name can match. Each test checks only the node's type against a token set in
 * the companion, or whether the node is the root.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.isRoot
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Java rules for the shared local resolve: its identifiers, scopes and declarations.
 */
class JavaLocalResolveProvider<Path : Any, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.java

    /**
     * Only IDENTIFIER tokens count as names; keywords and other tokens are never resolved.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JavaTokenType.IDENTIFIER

    /**
     * The root counts as a scope besides the listed types, so the outermost scope of any node is
     * the file itself.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.isRoot || node.elementTypeIn(scopeDefinitionElementTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    companion object {
        // Besides classes and methods, each code block, lambda, for and foreach loop, try
        // statement and catch section opens its own scope. So a variable declared in a loop header
        // or a catch clause is scoped to that statement.
        private val scopeDefinitionElementTypes: TokenSet = TokenSet.create(JavaElementType.CLASS, JavaElementType.ANONYMOUS_CLASS, JavaElementType.METHOD, JavaElementType.CODE_BLOCK, JavaElementType.LAMBDA_EXPRESSION, JavaElementType.FOR_STATEMENT, JavaElementType.FOREACH_STATEMENT, JavaElementType.TRY_STATEMENT, JavaElementType.CATCH_SECTION)

        // The nodes a name can match: classes, methods, fields, enum constants, local variables,
        // parameters and try-with-resources variables.
        private val matchNodeTypes: TokenSet = TokenSet.create(JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD, JavaElementType.ENUM_CONSTANT, JavaElementType.LOCAL_VARIABLE, JavaElementType.PARAMETER, JavaElementType.RESOURCE_VARIABLE)
    }
}
