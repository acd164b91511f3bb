package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

/**
 * Line-break checks for code outside the sub-parsers, such as the modifier structures.
 */
object LineTerminators {
  /**
   * Steps 1: tests the whitespace before the next token, that is, right after the current one.
   */
  @JvmStatic
  fun hasLineTerminatorAfter(builder: SyntaxTreeBuilder): Boolean = JavaScriptParserBase.hasLineTerminatorAfter(builder)
}
