/*
 * Supplies the Java-specific hooks that CommonSymbolCollector overrides call. It fixes the
 * language and tests identifiers by token type. Two static token sets decide which subtrees are
 * skipped and which declarations count.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Java rules for the shared symbol collector: java2
 */
class JavaSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    /**
     * Fixed to Java. Unlike the reference providers, the language is not a constructor parameter.
     */
    override val language: Language = Language.java

    /**
     * Compares with the identifier token by equality, not through a TokenSet as the other two
     * hooks do.
     */
    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JavaTokenType.IDENTIFIER

    // Code blocks hold locals, which are no symbols; imports only name others' symbols.
    override fun isIgnored(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    /**
     * Only the four declaration kinds in matchedTypes match. Parameters and other nodes never do.
     */
    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * Both sets are built once and shared by every instance, whatever its Path type.
     */
    companion object {
        // Package statements are skipped as well, since they name a package rather than declare a
        // symbol.
        private val ignoredTypes: TokenSet = TokenSet.create(JavaElementType.CODE_BLOCK, JavaElementType.IMPORT_STATEMENT, JavaElementType.PACKAGE_STATEMENT)

        // Enum constants are their own element type, so they are listed beside FIELD rather than
        // covered by it.
        private val matchedTypes: TokenSet = TokenSet.create(JavaElementType.CLASS, JavaElementType.METHOD, JavaElementType.FIELD, JavaElementType.ENUM_CONSTANT)
    }
}
