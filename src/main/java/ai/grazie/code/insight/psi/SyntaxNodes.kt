package ai.grazie.code.insight.psi

import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition

import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants

import kotlinx.coroutines.flow.Flow

/**
 * Matches by element type.
 */
fun SyntaxNode.elementTypeIn(types: Collection<SyntaxElementType>): Boolean = type in types

/**
 * Calls the visitor on this node and every node below it, in tree order.
 */
fun SyntaxNode.visitDescendants(visitor: (SyntaxNode) -> Unit) {
    descendants().forEach(visitor)
}

/**
 * Only the top of a tree has no parent.
 */
val SyntaxNode.isRoot: Boolean
    get() = parent() == null

/**
 * The deepest node holding the character at offset, or null when the offset is outside this node.
 */
fun SyntaxNode.findLeaf(offset: Int): SyntaxNode? {
    // Descends into the first child that holds offset until none does. The end offset is outside a
    // node, since the end is exclusive.
    var node = takeIf { isInside(offset, it) } ?: return null
    while (true) {
        node = node.childNodes.firstOrNull { isInside(offset, it) } ?: return node
    }
}

/**
 * True when this node's range lies within other's.
 */
fun SyntaxNode.isInside(other: SyntaxNode): Boolean = startOffset >= other.startOffset && endOffset <= other.endOffset

/**
 * True when the character at offset belongs to node.
 */
fun isInside(offset: Int, node: SyntaxNode): Boolean = offset >= node.startOffset && offset < node.endOffset

/**
 * toInt truncates offsets beyond Int.MAX_VALUE.
 */
val SyntaxNode.endOffsetAsInt: Int
    get() = endOffset.toInt()

/**
 * toInt truncates offsets beyond Int.MAX_VALUE.
 */
fun getStartOffsetAsInt(node: SyntaxNode): Int = node.startOffset.toInt()

val SyntaxNode.textAsStr: String
    get() = text.toString()

/**
 * Resolves a node through a provider that resolves start offsets.
 */
fun <Path> useNodeStartOffsetAsReference(resolveProvider: ResolveProvider<Path, Long>): ResolveProvider<Path, SyntaxNode> =
    object : ResolveProvider<Path, SyntaxNode> {
        override suspend fun isApplicable(path: Path): Boolean = resolveProvider.isApplicable(path)

        // The node's start offset is the key the wrapped provider resolves.
        override suspend fun resolve(path: Path, reference: SyntaxNode): Flow<SourcePosition<Path>> =
            resolveProvider.resolve(path, reference.startOffset)
    }
