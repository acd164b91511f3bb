/*
 * Matches one token of a fixed type and reports which modifier kind it is. isPossibleLookahead
 * checks the token type and, when newlines are not allowed after it, that no line terminator
 * follows. Both parse paths use that check before advancing. getResultForToken maps the token to
 * result flags that always include LEXER_ADVANCED.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.parsing.LineTerminators

/**
 * A leaf representing a single token of a specific type.
 */
class JSModifiersStructureLeaf @JvmOverloads constructor(
  private val tokenType: SyntaxElementType,
  private val allowNewlineAfter: Boolean = true
) : JSModifiersStructure {
  override fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersStructure.JSModifiersParseResult> {
    if (isPossibleLookahead(builder)) {
      builder.advanceLexer()
      return getResultForToken()
    }
    return emptySet()
  }

  override fun parse(builder: SyntaxTreeBuilder,
                     isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersStructure.JSModifiersParseResult> {
    if (this.isPossibleLookahead(builder)) {
      // The mark lets the single consumed token be undone if the caller's lookahead fails at the
      // position after it.
      val temp = builder.mark()
      builder.advanceLexer()
      if (isPossibleLookahead(builder)) {
        temp.drop()
        return getResultForToken()
      }
      else {
        temp.rollbackTo()
      }
    }
    return emptySet()
  }

  private fun getResultForToken(): Set<JSModifiersStructure.JSModifiersParseResult> {
    return when {
      tokenType == JSTokenTypes.ASYNC_KEYWORD -> setOf(
        JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND,
        JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED
      )
      tokenType == JSTokenTypes.MULT -> setOf(
        JSModifiersStructure.JSModifiersParseResult.MULT_FOUND,
        JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED
      )
      // Get and set share one flag, so callers cannot tell which of the two was consumed.
      tokenType == JSTokenTypes.GET_KEYWORD || tokenType == JSTokenTypes.SET_KEYWORD -> setOf(
        JSModifiersStructure.JSModifiersParseResult.GET_SET_FOUND,
        JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED
      )
      else -> setOf(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }
  }

  override fun isPossibleLookahead(builder: SyntaxTreeBuilder): Boolean {
    // With allowNewlineAfter false, a token with a line break after it is rejected even when its
    // type matches.
    return (allowNewlineAfter || !LineTerminators.hasLineTerminatorAfter(builder)) &&
           builder.tokenType === tokenType
  }
}
