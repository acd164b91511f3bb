package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

/**
 * Parses a JS method/function modifier structure.
 */
interface JSModifiersStructure {
  /**
   * Parses the modifiers at the given builder position and isPossibleLookahead, which decides which parse result
   * will be returned as the best fitting.
   *
   * @return the parse results, indicating what kind of modifiers were found.
   */
  fun parse(builder: SyntaxTreeBuilder, isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersParseResult>

  /**
   * Parses the modifiers at the given builder position, choosing the best fitting result
   * optimistically, without considering further parsing at the end of the modifiers.
   *
   * @return the parse results, indicating what kind of modifiers were found.
   */
  fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersParseResult>

  /**
   * A quick check to see if the structure can be found at the given builder.
   */
  fun isPossibleLookahead(builder: SyntaxTreeBuilder): Boolean

  /**
   * Every non-empty result contains LEXER_ADVANCED, and callers test it to learn whether tokens
   * were consumed. An empty set means the position is unchanged. The other values name the keyword
   * that was found.
   */
  enum class JSModifiersParseResult {
    LEXER_ADVANCED,
    GET_SET_FOUND,
    ASYNC_FOUND,
    MULT_FOUND
  }
}
