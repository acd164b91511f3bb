/*
 * Finds and compares enclosing Kotlin "blocks" in a syntax tree, and the scopes inside them, to
 * place and check completion cut points. A block is the root, a class, object, function, loop, if,
 * when, try, lambda, or a property with accessors. Each offset is mapped to a leaf, the parents
 * are walked to the nearest block, and findEnclosingScope picks the child region holding the leaf:
 * a body, branch, entry or accessor block. The public functions use this to find where a block
 * ends and whether two positions share a block and scope.
 */
package ai.grazie.code.features.kotlin.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

import kotlin.random.Random

/**
 * Returns null when no leaf or block is found. At root level the end is the first line, from the
 * one reaching offset onward, whose start lies in a non-root block; otherwise it is the end of the
 * root.
 */
fun findEnclosingBlockEnd(offset: Int, text: String, root: SyntaxNode, random: Random, fastForwardNewlines: Boolean): Int? {
  val blockNode = findEnclosingBlock(offset, root) ?: return null
  if (blockNode.isRoot) {
    val nextBlockStart = lineRanges(text, true)
      .dropWhile { it.endExclusive < offset }
      .map { it to findEnclosingBlock(it.start, root) }
      .firstOrNull { (_, block) -> block != null && !block.isRoot }
      ?.first
      ?.start

    val rootEnd = nextBlockStart ?: root.endOffsetAsInt
    // Without fast-forwarding, the end is stepped back before any line breaks that precede it.
    return if (fastForwardNewlines) rootEnd else advanceBackThroughLineBreaks(rootEnd, text)
  } else {
    // For a real block, the splitter proposes cut points. One is picked with the given random
    // source, and its exclusive end is returned, or null if none was proposed.
    val cutPoint = KotlinBlockBeginningSplitter(text, random, fastForwardNewlines)
      .processNode(blockNode)
      .singleOrRandom(random)

    return cutPoint?.endExclusive
  }
}

fun hasSameBlockAndScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
  // Swapping makes the check symmetric, so offset1 is always the earlier position below.
  if (offset1 > offset2) return hasSameBlockAndScope(offset2, offset1, root)

  val leaf1 = root.findLeaf(offset1) ?: return false
  val leaf2 = root.findLeaf(offset2) ?: return false

  val (block1, scope1) = findEnclosingBlockAndScope(leaf1) ?: return false
  val (block2, scope2) = findEnclosingBlockAndScope(leaf2) ?: return false

  // This also matches when the earlier position is in a scope and the later one is in the same
  // block but outside every scope of it.
  if (block1 == block2 && (scope1 == scope2 || scope1 != null && scope2 == null)) {
    return true
  } else if (findEnclosingBlock(block1) == block2 && (scope2 == null || isInside(offset1, scope2))) {
    return true
  }

  return false
}

fun suffixStartsInTheChildScope(cut: CutPoint, text: String, root: SyntaxNode): Boolean {
  // The cut end is moved back over line breaks, and the suffix start is moved forward over them.
  val cutOffset = advanceBackThroughLineBreaks(cut.endExclusive, text)
  val startOffset = advanceThroughLineBreaksIfEnabled(cut.endExclusive, text, true)

  // The backward search never goes past the cut's own start or the start of the line holding the
  // cut.
  val minOffset = maxOf(cut.start, getCurrentLineBeginning(text, cutOffset))
  val canAdjustBackward = minOffset <= cutOffset

  if (!canAdjustBackward) return false

  var adjustedCutOffset = cutOffset

  // Tries each offset from the cut down to minOffset. It stops at the first offset whose position
  // makes the suffix start a child scope.
  while (true) {
    if (secondOffsetStartsInTheChildScope(adjustedCutOffset, startOffset, root)) {
      return true
    } else if (adjustedCutOffset > minOffset) {
      adjustedCutOffset--
    } else return false
  }
}

private fun secondOffsetStartsInTheChildScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
  val leaf1 = root.findLeaf(offset1) ?: return false
  val leaf2 = root.findLeaf(offset2) ?: return false

  val (block1, scope1) = findEnclosingBlockAndScope(leaf1) ?: return false
  val (block2, scope2) = findEnclosingBlockAndScope(leaf2) ?: return false

  // True when both positions share a block, the first is outside any scope, and the second is
  // inside one.
  if (block1 == block2 && scope1 == null && scope2 != null) {
    return true
  }

  // Also true when the second position's block sits directly inside the first one's block, unless
  // that block is the root.
  findEnclosingBlock(block2)?.let { block ->
    if (!block.isRoot && block == block1) return true
  }

  return false
}

private fun findEnclosingBlock(offset: Int, root: SyntaxNode): SyntaxNode? {
  val leaf = root.findLeaf(offset) ?: return null
  return findEnclosingBlock(leaf)
}

private fun findEnclosingBlock(node: SyntaxNode): SyntaxNode? {
  return generateSequence(node.parent()) { it.parent() }
    .firstOrNull { isBlock(it) }
}

private fun isBlock(node: SyntaxNode): Boolean {
  if (node.isRoot) return true

  return when (node.type) {
    KtNodeTypes.CLASS,
    KtNodeTypes.OBJECT_DECLARATION -> true
    KtNodeTypes.FUN -> true
    KtNodeTypes.FOR,
    KtNodeTypes.WHILE,
    KtNodeTypes.DO_WHILE -> true
    // An if that is the body of an else is skipped, so an else-if chain counts as one block with
    // its outer if.
    KtNodeTypes.IF -> node.parent()?.type != KtNodeTypes.ELSE
    KtNodeTypes.WHEN -> true
    KtNodeTypes.TRY -> true
    KtNodeTypes.LAMBDA_EXPRESSION -> true
    KtNodeTypes.PROPERTY -> node.findFirstChild(KtNodeTypes.PROPERTY_ACCESSOR) != null
    else -> false
  }
}

private fun findEnclosingBlockAndScope(leaf: SyntaxNode): Pair<SyntaxNode, SyntaxNode?>? {
  // The argument must be a leaf, or require throws IllegalArgumentException.
  require(leaf.children().none())
  val block = findEnclosingBlock(leaf) ?: return null
  return block to findEnclosingScope(block, leaf)
}

private fun findEnclosingScope(block: SyntaxNode, leaf: SyntaxNode): SyntaxNode? {
  return when (block.type) {
    KtNodeTypes.CLASS,
    KtNodeTypes.OBJECT_DECLARATION -> block.children().singleOrNull {
      it.type == KtNodeTypes.CLASS_BODY && leaf.isInside(it)
    }
    KtNodeTypes.FUN -> block.children().singleOrNull {
      it.type == KtNodeTypes.BLOCK && leaf.isInside(it)
    }
    KtNodeTypes.PROPERTY -> block.children()
      .filter { it.type == KtNodeTypes.PROPERTY_ACCESSOR }
      .mapNotNull { it.findFirstChild(KtNodeTypes.BLOCK) }
      .singleOrNull { leaf.isInside(it) }
    KtNodeTypes.FOR,
    KtNodeTypes.WHILE,
    KtNodeTypes.DO_WHILE -> block.children()
      .singleOrNull { it.type == KtNodeTypes.BODY && leaf.isInside(it) }
    KtNodeTypes.IF -> {
      val childContainingLeaf = block.children().firstOrNull { leaf.isInside(it) }
        ?: return null

      when (childContainingLeaf.type) {
        KtNodeTypes.THEN -> childContainingLeaf

        KtNodeTypes.ELSE -> {
          // For an else-if, the scope is the branch of the nested if that holds the leaf.
          val elseIf = childContainingLeaf.children().singleOrNull()?.takeIf { it.type == KtNodeTypes.IF }
          if (elseIf != null) {
            findEnclosingScope(elseIf, leaf)
          }
          else childContainingLeaf
        }

        // Whitespace between children: use the scope of the child that follows it
        KtTokens.WHITE_SPACE -> {
          block.children().run {
            val iterator = iterator()

            while (iterator.hasNext()) {
              val next = iterator.next()
              // If the whitespace is the last child, no child follows it, so the result is null.
              if (next == childContainingLeaf && iterator.hasNext()) {
                return@run findEnclosingScope(block, iterator.next())
              }
            }

            null
          }
        }

        else -> null
      }
    }
    KtNodeTypes.WHEN -> block.children().singleOrNull {
      it.type == KtNodeTypes.WHEN_ENTRY && leaf.isInside(it)
    }
    // The candidates are the try body, each catch block and the finally block. The scope is the
    // single one containing the leaf.
    KtNodeTypes.TRY -> {
      val blockPredicate = { it: SyntaxNode -> it.type == KtNodeTypes.BLOCK }

      (block.children().filter(blockPredicate) +
       block.children()
         .filter { it.type == KtNodeTypes.CATCH }
         .mapNotNull { it.findFirstChild(blockPredicate) } +
       block.children()
         .filter { it.type == KtNodeTypes.FINALLY }
         .mapNotNull { it.findFirstChild(blockPredicate) })
        .singleOrNull { leaf.isInside(it) }
    }
    else -> null
  }
}
