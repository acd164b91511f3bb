/*
 * Holds the behavior shared by modifier structures made of child structures: a lookahead that is
 * true when any child matches the current token, and a helper that keeps or undoes a tentative
 * parse.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult

/**
 * Base class for modifier structures that are composed of multiple sub-structures
 * (e.g., "one of" or "ordered" combinations of tokens).
 */
abstract class JSCompositeModifiersStructure(@JvmField protected vararg val elements: JSModifiersStructure) : JSModifiersStructure {
  override fun isPossibleLookahead(builder: SyntaxTreeBuilder): Boolean {
    return elements.any { it.isPossibleLookahead(builder) }
  }

  /**
   * Keeps the tokens consumed since currentMarker only if the caller's lookahead holds afterwards;
   * otherwise rewinds to the marker and returns resultBeforeMarker.
   */
  protected fun successOrRollback(builder: SyntaxTreeBuilder,
                                  isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean,
                                  currentMarker: SyntaxTreeBuilder.Marker,
                                  resultBeforeMarker: Set<JSModifiersParseResult>,
                                  result: Set<JSModifiersParseResult>): Set<JSModifiersParseResult> {
    if (isPossibleLookahead(builder)) {
      currentMarker.drop()
      return result
    }
    else {
      currentMarker.rollbackTo()
      return resultBeforeMarker
    }
  }
}
