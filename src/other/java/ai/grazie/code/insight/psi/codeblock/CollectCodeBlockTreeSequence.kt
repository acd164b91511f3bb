package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockTree

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.collections.ArrayDeque

/**
 * Builds each top-level node's code block tree bottom-up with an explicit stack; a tree is yielded
 * only when the top-level node itself forms a code block of a supported type.
 */
internal fun PsiCodeBlockProvider.collectCodeBlockTreeSequenceImpl(
    topLevelNodes: Sequence<SyntaxNode>,
    typeOptions: BlockTypeOptions
): Sequence<CodeBlockTree> = sequence collectBlock@ {
    // A node waiting to be processed together with the node it was reached from
    data class Node(val node: SyntaxNode, val parent: SyntaxNode?)

    topLevelNodes.forEach { topLevelNode ->
        // Custom data structures to build the tree of code blocks for this particular top-level node.
        // Tree building is done iteratively, to avoid StackOverflow exceptions that are possible with a recursive approach.
        // NB! 3 assumptions:
        // 1. skeleton is a valid non-cyclic graph
        // 2. only a single root is traversed
        // 3. child nodes returned by collectChildCodeBlockNodes are in consistent order (e.g. always in order of their appearance)
        val remainedNodes: ArrayDeque<Node> = ArrayDeque(listOf(Node(topLevelNode, null)))
        val innerCodeBlockLists: MutableMap<SyntaxNode, MutableList<CodeBlockTree>> = mutableMapOf(topLevelNode to mutableListOf())
        // Set of nodes with confirmed code block status that were analyzed already
        val processedNodes = mutableSetOf<SyntaxNode>()

        while (remainedNodes.isNotEmpty()) {
            // The node is only peeked: it stays on the stack while its children are pushed above
            // it, and is revisited once all of them are processed.
            val (currentNode, parentNode) = remainedNodes.last()
            // Every node gets an entry in this map when it is pushed, so this lookup always finds
            // one.
            val currentInnerCodeBlockList = innerCodeBlockLists[currentNode]!!
            // Collect the child code block nodes of the current node that have not been analyzed yet
            val unprocessedChildren = collectChildCodeBlockNodes(currentNode).filter { it !in processedNodes }.toList()
            // If all nodes are already parsed, then the code block tree starting with currentNode can be finished
            if (unprocessedChildren.isEmpty()) {
                remainedNodes.removeLast()
                // Parse the node again, but now we know all inner code blocks, so it's ready to return a final code block
                // It's worth to avoid storing codeBlock in a map or a list because it will take up too much memory,
                // for example, for psi-roots we will need to store the full text.
                val codeBlock = extractCodeBlock(currentNode)
                processedNodes.add(currentNode)

                // Try to create a code block out of the current node (if possible) and some of its inner code blocks
                if (codeBlock != null) {
                    // Children are pushed in order and taken from the end, so their subtrees
                    // arrive last-first; reversing restores the child order.
                    val blockTree = CodeBlockTree(codeBlock, currentInnerCodeBlockList.reversed())
                    // A node with no code block drops its collected subtrees. A top-level node of
                    // an unsupported type has no parent, so its tree is dropped too.
                    if (currentNode in topLevelNodes && codeBlock.blockType in typeOptions.supportedTypes) {
                        // this node is one of the original top-level ones -- output
                        yield(blockTree)
                    } else if (parentNode != null) {
                        // The current node is not a requested top-level node, so the subtree can be added to the parentNode
                        innerCodeBlockLists[parentNode]?.add(blockTree)
                    }
                }
            } else {
                unprocessedChildren.forEach { child ->
                    remainedNodes.addLast(Node(child, currentNode))
                    // getOrPut keeps the existing list for a child that is reached twice.
                    innerCodeBlockLists.getOrPut(child) { mutableListOf() }
                }
            }
        }
    }
}
