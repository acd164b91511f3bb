/*
 * Matches exactly one token out of several types and returns the flags of the first leaf that
 * consumes a token. Each type is wrapped in a leaf, and all the leaves share the same newline
 * rule.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult

class JSOneOfModifiersStructure(allowNewlineAfter: Boolean, vararg elements: SyntaxElementType) :
  JSCompositeModifiersStructure(*elements.map { JSModifiersStructureLeaf(
    it,
    allowNewlineAfter) }.toTypedArray()) {

  // Defaults to allowing a line break after the token.
  constructor(vararg elements: SyntaxElementType) : this(true, *elements)

  override fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersParseResult> {
    for (element in elements) {
      val results = element.parseOptimistically(builder)
      if (results.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        return results
      }
    }
    return emptySet()
  }

  override fun parse(builder: SyntaxTreeBuilder,
                     isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersParseResult> {
    val temp = builder.mark()
    for (element in elements) {
      val results = element.parse(builder, isPossibleLookahead)
      if (results.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        return successOrRollback(builder, isPossibleLookahead, temp, setOf(), results)
      }
    }
    // Reached when no leaf advanced, so this only releases the outer marker.
    temp.rollbackTo()
    return emptySet()
  }
}
