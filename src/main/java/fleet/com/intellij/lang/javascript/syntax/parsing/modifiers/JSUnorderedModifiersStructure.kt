/*
 * Consumes a run of tokens from its own set, in any order and any count. It stops at a token
 * outside the set or at a set token that has a line break after it.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.parsing.LineTerminators

/**
 * Parses modifiers which are unordered, using an own token set.
 */
class JSUnorderedModifiersStructure(private val myModifiers: SyntaxElementTypeSet) : JSModifiersStructure {
  override fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersStructure.JSModifiersParseResult> {
    return this.parse(builder) { true }
  }

  override fun parse(builder: SyntaxTreeBuilder,
                     isPossibleAfterModifiersLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersStructure.JSModifiersParseResult> {
    val temp = builder.mark()
    // The offset is recorded before consuming, so the result shows whether tokens stayed consumed
    // after the keep-or-rewind decision.
    val initialOffset = builder.currentOffset
    while (isPossibleLookahead(builder)) {
      builder.advanceLexer()
    }
    if (isPossibleAfterModifiersLookahead(builder)) {
      temp.drop()
    }
    else {
      temp.rollbackTo()
    }
    // Example: if two modifiers are consumed but the after-lookahead fails, the rewind puts
    // currentOffset back at initialOffset and an empty set is returned.
    return if (builder.currentOffset > initialOffset) setOf(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED) else emptySet()
  }

  override fun isPossibleLookahead(builder: SyntaxTreeBuilder): Boolean {
    return !LineTerminators.hasLineTerminatorAfter(builder) &&
           builder.tokenType in myModifiers
  }
}
