/*
 * Adjusts Flow type parsing so that `function` is accepted as a type name. Arrow-function return
 * types are parsed with isArrowFunctionReturnType set to true. isFunctionTypeExpected reads that
 * flag and, while it is set, rejects a parenthesis that opens a destructuring pattern as the start
 * of a function type.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser

class FlowJSTypeParser<T : ES6Parser>(parser: T) : FlowInJSTypeParser<T>(parser) {
  override fun parseQualifiedTypeName(): Boolean {
    if (builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
      //'function' used as a type reference
      val marker = builder.mark()
      builder.advanceLexer() //function keyword
      return parseQualifiedTypeNameTail(marker)
    }
    return super.parseQualifiedTypeName()
  }

  /**
   * Returns false when no colon is present. A colon followed by `%` skips the type and returns
   * true, leaving only tryParseTypePredicate to read the rest. The flag is reset to null on every
   * path.
   */
  override fun tryParseArrowFunctionReturnType(): Boolean {
    isArrowFunctionReturnType = true
    var result = false
    if (builder.tokenType === JSTokenTypes.COLON) {
      builder.advanceLexer()
      result = true
      if (builder.tokenType !== JSTokenTypes.PERC) {
        result = parseInUnionOrIntersectionType(true, true, true)
      }
      tryParseTypePredicate()
    }
    isArrowFunctionReturnType = null
    return result
  }

  override fun isFunctionTypeExpected(): Boolean {
    val elementTypeAfterLPar = builder.lookAhead(1)
    if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar) &&
        true == isArrowFunctionReturnType) return false
    return super.isFunctionTypeExpected()
  }
}
