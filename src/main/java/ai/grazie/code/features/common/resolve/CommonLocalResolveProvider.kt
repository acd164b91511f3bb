package ai.grazie.code.features.common.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

/**
 * Shared local resolve: the identifier at the offset is looked up in its enclosing scopes, innermost
 * first. The first scope declaring the name gives the result: the start offsets of the declarations'
 * identifiers, the same offsets the symbol collectors record.
 */
abstract class CommonLocalResolveProvider<Path : Any, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : LocalResolveProvider<Path, Long> {
    abstract val language: Language

    /**
     * This decides both which leaf at the offset can be resolved and which child of a matched node
     * names it.
     */
    abstract fun isIdentifier(node: SyntaxNode): Boolean

    /**
     * Scope nodes are where the upward search looks for declarations, and they bound
     * collectDeclarations when it descends.
     */
    abstract fun isScopeDefinition(node: SyntaxNode): Boolean

    /**
     * These are declaration nodes; the name they declare is their first identifier child that
     * carries the wanted name.
     */
    abstract fun matches(node: SyntaxNode): Boolean

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    override suspend fun resolve(path: Path, reference: Long): List<SourcePosition<Path>> {
        val text = documentProvider.textByPath(path) ?: return emptyList()
        val root = syntaxNodeProvider.parse(path) ?: return emptyList()
        // reference is the offset of the identifier. A leaf that is not an identifier resolves to
        // nothing.
        val identifier = root.findLeaf(reference.toInt())?.takeIf { isIdentifier(it) } ?: return emptyList()
        val name = text.nameOf(identifier)
        // The search starts at the parent, so when the parent is itself a scope, its children are
        // searched first.
        var scope = identifier.parent()
        while (scope != null) {
            if (isScopeDefinition(scope)) {
                val found = mutableListOf<SyntaxNode>()
                scope.children().forEach { collectDeclarations(it, name, text, found) }
                // The search returns at the innermost scope with a match, so an inner declaration
                // shadows outer ones. Every match in that one scope is returned, in tree order.
                if (found.isNotEmpty()) return found.map { SourcePosition(path, it.startOffset.toInt()) }
            }
            scope = scope.parent()
        }
        // No enclosing scope declares the name.
        return emptyList()
    }

    // Declarations of a scope are its matched nodes outside nested scopes; a nested scope node is
    // itself checked, as a function declares its name in the scope around it.
    private fun collectDeclarations(node: SyntaxNode, name: String, text: String, found: MutableList<SyntaxNode>) {
        if (matches(node)) {
            node.children().firstOrNull { isIdentifier(it) && text.nameOf(it) == name }?.let { found.add(it) }
        }
        if (isScopeDefinition(node)) return
        node.children().forEach { collectDeclarations(it, name, text, found) }
    }

    /**
     * A name is the source text over the node's range; the tree's Long offsets are narrowed to
     * index the String.
     */
    private fun String.nameOf(node: SyntaxNode): String = substring(node.startOffset.toInt(), node.endOffset.toInt())
}

/**
 * Joins element-type sets, such as a TokenSet and a plain set, into one set for elementTypeIn.
 */
operator fun Set<SyntaxElementType>.plus(other: Set<SyntaxElementType>): Set<SyntaxElementType> = union(other)
