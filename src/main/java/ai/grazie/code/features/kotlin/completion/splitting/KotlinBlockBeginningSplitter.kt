package ai.grazie.code.features.kotlin.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.kotlin.cli.completion.splitting.advanceThroughWhiteSpaces
import ai.grazie.code.features.kotlin.cli.completion.splitting.offsetsToCutPoint
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import kotlin.random.Random

/**
 * Block-beginning cuts of one Kotlin block node: one per scope of the node (a class body, a
 * function body, each branch of an `if` chain or `when`, a loop body, each part of a `try`, a
 * property accessor body, a lambda body). The middle is the scope's content without its braces;
 * for a block on one line it runs to the line's end, closing brace included.
 */
class KotlinBlockBeginningSplitter(private val text: String, private val random: Random, private val fastForwardNewlines: Boolean) {
  fun processNode(node: SyntaxNode): List<CutPoint> {
    // An `if` under `else` is a branch of the outer `if`, whose cuts hold its scopes.
    if (node.type == KtNodeTypes.IF && node.parent()?.type == KtNodeTypes.ELSE) return emptyList()
    // The tree's top node, reached by following parents; offsetsToCutPoint gets it along with the
    // offsets.
    val root = generateSequence(node) { it.parent() }.last()
    return scopes(node).mapNotNull { scope ->
      var start = getStartOffsetAsInt(scope)
      var end = scope.endOffsetAsInt
      // Braces come off only when both ends are braces, so an unbraced branch or `when` body keeps
      // its whole range. Example: `{ x }` at 10 ends at 15; this gives 11 and 14, and the
      // whitespace steps below give 12 and 13, just `x`.
      if (text.getOrNull(start) == '{' && text.getOrNull(end - 1) == '}') {
        start++
        end--
      }
      start = advanceThroughWhiteSpaces(start, text)
      // Never pulls end below start, so `{}` or `{ }` leaves an empty range.
      while (end > start && text[end - 1].isWhitespace()) end--
      offsetsToCutPoint(start, end, SplittingStrategy.BlockBeginning, SplittingEndStrategy.Block, root, text, random, fastForwardNewlines)
    }.toList()
  }

  private fun scopes(node: SyntaxNode): Sequence<SyntaxNode> = when (node.type) {
    KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> node.children().filter { it.type == KtNodeTypes.CLASS_BODY }
    // An expression body (`= x`) has no BLOCK child, so such a function gives no scope.
    KtNodeTypes.FUN, KtNodeTypes.LAMBDA_EXPRESSION -> node.children().filter { it.type == KtNodeTypes.BLOCK }
    KtNodeTypes.PROPERTY -> node.children().filter { it.type == KtNodeTypes.PROPERTY_ACCESSOR }.mapNotNull { it.findFirstChild(KtNodeTypes.BLOCK) }
    KtNodeTypes.FOR, KtNodeTypes.WHILE, KtNodeTypes.DO_WHILE -> node.children().filter { it.type == KtNodeTypes.BODY }
    KtNodeTypes.IF -> node.children().flatMap { child ->
      when (child.type) {
        KtNodeTypes.THEN -> sequenceOf(child)
        // `else if` continues the chain: its branches are this node's scopes.
        KtNodeTypes.ELSE -> child.children().singleOrNull { it.type == KtNodeTypes.IF }?.let { scopes(it) } ?: sequenceOf(child)
        else -> emptySequence()
      }
    }
    // The entry's body is its first non-blank child after `->`; an entry with no such child gives
    // no scope.
    KtNodeTypes.WHEN -> node.children().filter { it.type == KtNodeTypes.WHEN_ENTRY }.mapNotNull { entry ->
      entry.children().dropWhile { it.text != "->" }.drop(1).firstOrNull { !it.text.isBlank() }
    }
    KtNodeTypes.TRY -> node.children().flatMap { child ->
      when (child.type) {
        KtNodeTypes.BLOCK -> sequenceOf(child)
        KtNodeTypes.CATCH, KtNodeTypes.FINALLY -> listOfNotNull(child.findFirstChild(KtNodeTypes.BLOCK)).asSequence()
        else -> emptySequence()
      }
    }
    else -> emptySequence()
  }
}
