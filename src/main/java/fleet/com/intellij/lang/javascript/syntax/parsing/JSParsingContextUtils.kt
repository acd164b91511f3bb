package fleet.com.intellij.lang.javascript.syntax.parsing

import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult

/**
 * Update [isGeneratorContext][fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser.isGeneratorContext]
 * and [isAsyncContext][fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser.isAsyncContext]
 * based on passed [savedContext]
 *
 * @see saveAndUpdateParsingContext
 */
internal fun JavaScriptParserBase<*>.restoreParsingContext(savedContext: Set<JSModifiersParseResult>) {
  // Both flags are overwritten. A result missing from the set clears its flag rather than leaving
  // it unchanged.
  parser.apply { 
    isGeneratorContext = JSModifiersParseResult.MULT_FOUND in savedContext
    isAsyncContext = JSModifiersParseResult.ASYNC_FOUND in savedContext
  }
}

/**
 * Save current [isGeneratorContext][fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser.isGeneratorContext]
 * and [isAsyncContext][fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser.isAsyncContext]
 * into a set of parse results that would represent current generator/async context
 * and then update context with [newContext] by [restoreParsingContext].
 *
 * @return previous parsing context
 *
 * @see restoreParsingContext
 */
internal fun JavaScriptParserBase<*>.saveAndUpdateParsingContext(
  newContext: Set<JSModifiersParseResult>,
): Set<JSModifiersParseResult> {
  // Read before restoreParsingContext overwrites them.
  val isGeneratorContext = parser.isGeneratorContext
  val isAsyncContext = parser.isAsyncContext
  restoreParsingContext(newContext)
  // The returned set uses the same encoding restoreParsingContext reads, e.g. async only gives
  // {ASYNC_FOUND}. Passing it back restores the earlier state.
  return buildSet(2) {
    if (isGeneratorContext) add(JSModifiersParseResult.MULT_FOUND)
    if (isAsyncContext) add(JSModifiersParseResult.ASYNC_FOUND)
  }
}
