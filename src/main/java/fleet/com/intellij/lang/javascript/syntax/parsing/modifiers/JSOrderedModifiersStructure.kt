package fleet.com.intellij.lang.javascript.syntax.parsing.modifiers

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult

/**
 * A structure that parses tokens in a fixed order. If a token greedily consumes too much, it will be rolled back to the previous
 * position and the next token will be parsed instead.
 * It's essentially a sequence structure that skips optional parts.
 */
class JSOrderedModifiersStructure(vararg elements: JSModifiersStructure) :
  JSCompositeModifiersStructure(*elements) {

  override fun parseOptimistically(builder: SyntaxTreeBuilder): Set<JSModifiersParseResult> {
    val set: MutableSet<JSModifiersParseResult> = mutableSetOf()
    var i = 0
    // The index only moves when an element stops advancing, so one element can consume repeated
    // tokens. The result is the union of all flags found.
    while (i < elements.size) {
      val elementResult = elements[i].parseOptimistically(builder)
      if (elementResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        // the same element is tried again as long as it keeps advancing
        set.addAll(elementResult)
        continue
      }
      i++
    }
    return set
  }

  override fun parse(builder: SyntaxTreeBuilder,
                     isPossibleLookahead: (SyntaxTreeBuilder) -> Boolean): Set<JSModifiersParseResult> {
    val results = mutableSetOf<JSModifiersParseResult>()
    var resultsBeforeMarker = setOf<JSModifiersParseResult>()
    var currentMarker = builder.mark()
    for (i in elements.indices) {
      val elementResults = elements[i].parse(builder, isPossibleLookahead)
      if (elementResults.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        results += elementResults
        // If no later element can start at the new position, the sequence ends here and the
        // caller's lookahead decides whether to keep or rewind.
        if ((i + 1..<elements.size).none { elements[it].isPossibleLookahead(builder) }) {
          return successOrRollback(builder, isPossibleLookahead, currentMarker, resultsBeforeMarker, results)
        }
        // The snapshot is taken after adding, and the marker is moved here, so a later rollback
        // only undoes tokens after this element and keeps this element's results.
        resultsBeforeMarker = results.toSet()
        currentMarker.drop()
        currentMarker = builder.mark()
      }
    }
    currentMarker.drop()
    return results
  }
}
