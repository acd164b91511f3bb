/*
 * Turns a file's syntax tree into code blocks for one language, and leaves node selection and
 * block building to subclasses through the three abstract hooks. The flat path reads the file's
 * text, parses it, walks the descendants while skipping ignored nodes, keeps the matched ones,
 * converts them, and drops blocks whose type the options do not support. The tree path starts from
 * the root's matched direct children, or from a node the caller supplies, and passes them to a
 * lazy sequence builder. Protected helpers turn runs of child nodes into code elements that
 * subclasses can use.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockProvider
import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class PsiCodeBlockProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    private val language: Language
) : CodeBlockProvider<Path> {

    abstract fun isIgnoredNode(node: SyntaxNode): Boolean

    abstract fun isMatchedNode(node: SyntaxNode): Boolean

    /**
     * Returning null drops the node from the flat sequence without stopping the walk.
     */
    abstract fun extractCodeBlock(node: SyntaxNode): CodeBlock?

    override suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock> =
        Documents.charsByPath(documentProvider, file)?.let { text ->
            syntaxNodeProvider.parse(text, language)
                .descendants { !isIgnoredNode(it) }
                .filter { isMatchedNode(it) }
                .mapNotNull { extractCodeBlock(it) }
                .filter { it.blockType in typeOptions.supportedTypes }
        } ?: emptySequence()

    suspend fun collectCodeBlockTreeSequence(
        file: Path,
        typeOptions: BlockTypeOptions,
    ): Sequence<CodeBlockTree> = Documents.charsByPath(documentProvider, file)?.let { text ->
        val topLevelNode = syntaxNodeProvider.parse(text, language)
        // Only the root's direct children that are not ignored and are matched become starting
        // points; the root itself is not one.
        val subNodes: Sequence<SyntaxNode> = collectChildCodeBlockNodes(topLevelNode)
        collectCodeBlockTreeSequenceImpl(subNodes, typeOptions)
    } ?: emptySequence()

    fun collectCodeBlockTreeSequence(
        topLevelNode: SyntaxNode,
        typeOptions: BlockTypeOptions
    ): Sequence<CodeBlockTree> {
        // Unlike the path-based overload, this one uses the given node itself as the single
        // starting point, not its children.
        val subNodes = sequenceOf(topLevelNode)
        return collectCodeBlockTreeSequenceImpl(subNodes, typeOptions)
    }

    private fun collectCodeBlockTreeSequenceImpl(
        subNodes: Sequence<SyntaxNode>,
        typeOptions: BlockTypeOptions
    ): Sequence<CodeBlockTree> =
        sequence(PsiCodeBlockProviderCollectCodeBlockTreeSequenceImplClosure(subNodes, this, typeOptions))

    protected open fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> =
        node.children().filter { !isIgnoredNode(it) && isMatchedNode(it) }

    protected fun SyntaxNode.firstChildToCodeElement(type: Any): CodeElement? =
        findFirstChild(type)?.let { sequenceOf(it).toCodeElement() }

    protected fun SyntaxNode.childrenToCodeElement(filter: (SyntaxNode) -> Boolean): CodeElement? =
        children().filter { filter(it) }.toCodeElement()

    /**
     * The text joins every node, blank ones included, but the offset comes from the first
     * non-blank node. For example, nodes " ", "foo" and "()" give " foo()" at the offset of "foo".
     * Empty or all-blank input gives null.
     */
    protected fun Sequence<SyntaxNode>.toCodeElement(): CodeElement? = firstOrNull { it.text.isNotBlank() }?.let {
        CodeElement(joinToString("") { node -> node.text }, getStartOffsetAsInt(it))
    }

    protected fun Iterable<SyntaxNode>.toCodeElement(): CodeElement? = asSequence().toCodeElement()

    protected fun SyntaxNode.getIdentifier(identifier: Any): CodeElement? =
        firstChildToCodeElement(identifier)
}
