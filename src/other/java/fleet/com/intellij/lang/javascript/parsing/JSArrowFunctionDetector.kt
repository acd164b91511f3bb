/*
 * Decides by lookahead whether the tokens at a PsiBuilder start a parenthesized arrow function
 * expression or an arrow function type. The public is* methods set a marker, run the matching
 * check*, and roll back, so the caller's position is kept; the check* methods move the builder
 * themselves. The expression check consumes optional type parameters, then scans each parameter
 * with checkCommaSeparatedListElement, which uses skipParentheses for nested brackets; any return
 * type is tried before an arrow token is required. The type check looks only at the first
 * parameter and uses skipAndCheckUnionOrIntersection to tell a bracketed parameter from a
 * parenthesized union type.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.ThreeState
import java.util.ArrayDeque

object JSArrowFunctionDetector {
  /**
   * Maps each opening bracket to its closer; containsKey finds openers and containsValue finds
   * closers.
   */
  private val PARENS = mapOf(
    JSTokenTypes.LPAR to JSTokenTypes.RPAR,
    JSTokenTypes.LBRACE to JSTokenTypes.RBRACE,
    JSTokenTypes.LBRACKET to JSTokenTypes.RBRACKET,
    JSTokenTypes.LBRACE_OR to JSTokenTypes.OR_RBRACE)

  /**
   * Adds '<' and '>' as a pair; it is used only after a type colon within an element, so angle
   * brackets are balanced only in type annotations.
   */
  private val GENERIC_PARENS = (mapOf(JSTokenTypes.LT to JSTokenTypes.GT) + PARENS)

  fun isArrowFunctionExpression(builder: PsiBuilder, parser : JSFunctionParser<*>) : Boolean {
    val marker = builder.mark()
    val result = checkArrowFunctionExpression(builder, parser)
    marker.rollbackTo()
    return result
  }

  /**
   * Checks if what we are looking at is an arrow function with a parenthesized parameter list,
   * optionally preceded by type parameters.
   */
  fun checkArrowFunctionExpression(builder: PsiBuilder, parser: JSFunctionParser<*>) : Boolean {
    // A '<' must begin a type parameter list that parses, or this is not an arrow function.
    if (!parseAngleBrackets(builder, parser)) return false

    if (builder.tokenType !== JSTokenTypes.LPAR) {
      return false
    }
    // Holds the token after '(' for the whole loop, so the RPAR branch below can fire only for an
    // empty list, on the first pass.
    val next = builder.lookAhead(1)
    if (!parser.isValidFirstParameterStart(next)) {
      return false
    }

    builder.advanceLexer() // '('
    while (true) {
      // For "() => x", this steps past ')' and breaks, and the ARROWS test at the end decides;
      // "():" returns true at once.
      if (next === JSTokenTypes.RPAR) {
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.COLON) {
          return true
        }
        break
      }

      // At end of input the loop breaks, and the ARROWS test at the end returns false.
      if (builder.eof()) {
        break
      }

      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.RPAR) {
        builder.advanceLexer()
        break
      }
      if (tokenType === JSTokenTypes.COMMA) {
        if (builder.lookAhead(1) === JSTokenTypes.EQ) {
          return true
        }
        builder.advanceLexer()
      }

      // YES or NO settles the answer; UNSURE means the element ended at ',' or ')', so the loop
      // goes on.
      val state = checkCommaSeparatedListElement(builder, parser)
      if (state != ThreeState.UNSURE) {
        return state.toBoolean()
      }
    }

    // Saves the old flag and sets it while the return type is tried; finally restores it even on
    // an early return.
    val data = builder.getUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING)
    try {
      builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, true)
      if (builder.tokenType === JSTokenTypes.COLON) {
        if (!parser.parser.getTypeParser().tryParseArrowFunctionReturnType()) {
          return false
        }
      }
    }
    finally {
      builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, data)
    }
    return JSTokenTypes.ARROWS.contains(builder.tokenType)
  }

  private fun parseAngleBrackets(builder: PsiBuilder, parser: JSFunctionParser<*>): Boolean {
    if (builder.tokenType == JSTokenTypes.LT) {
      val data = builder.getUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING)
      try {
        // Token remapping is prohibited while the type parameter list is tried
        builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, true)
        if (!parser.parser.getTypeParser().tryParseTypeParameterList()) {
          return false
        }
      }
      finally {
        builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, data)
      }
    }
    return true
  }

  /**
   * Scans one parameter up to a ',' or ')' outside brackets. YES: tokens prove a parameter list,
   * such as "x?:" or '@' before a type colon. NO: the tokens cannot form a parameter, such as a
   * non-identifier token before any type colon or unbalanced brackets. UNSURE: the element ended
   * normally; for "(a, b)", "a" is an identifier and the loop stops at the comma.
   */
  private fun checkCommaSeparatedListElement(builder: PsiBuilder, parser: JSFunctionParser<*>): ThreeState {
    var seenEquals = false
    var seenTypeColon = false
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (PARENS.containsKey(tokenType)) {
        if (!skipParentheses(builder, PARENS)) {
          return ThreeState.NO
        }
        continue
      }
      else if (seenTypeColon && tokenType === JSTokenTypes.LT) {
        if (!skipParentheses(builder, GENERIC_PARENS)) {
          return ThreeState.NO
        }
        continue
      }

      if (tokenType === JSTokenTypes.COMMA || tokenType === JSTokenTypes.RPAR) {
        break
      }

      // After '=', each token is skipped, with only brackets balanced, until the separator.
      if (seenEquals) {
        builder.advanceLexer()
        continue
      }

      if (tokenType === JSTokenTypes.EQ) {
        seenEquals = true
      }
      else if (tokenType === JSTokenTypes.QUEST) {
        val lookahead = builder.lookAhead(1)
        if (lookahead === JSTokenTypes.COLON || lookahead === JSTokenTypes.EQ || lookahead === JSTokenTypes.COMMA || lookahead === JSTokenTypes.RPAR) {
          return ThreeState.YES
        }
        // Any other '?' is allowed only after a type colon, and only if the parser supports colon
        // type casts.
        if (!seenTypeColon || !parser.supportsColonTypeCast()) {
          return ThreeState.NO
        }
      }
      else if (tokenType === JSTokenTypes.COLON) {
        // With colon type casts supported, a colon proves nothing yet, so it is only recorded.
        if (!parser.supportsColonTypeCast()) {
          return ThreeState.YES
        }
        seenTypeColon = true
      }
      else if (!seenTypeColon && tokenType === JSTokenTypes.AT) {
        return ThreeState.YES
      }
      else if (!seenTypeColon && tokenType !== JSTokenTypes.DOT_DOT_DOT && !JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)) {
        return ThreeState.NO
      }
      builder.advanceLexer()
    }
    return ThreeState.UNSURE
  }

  fun isArrowFunctionType(builder: PsiBuilder, parser: JSFunctionParser<*>): Boolean {
    val marker = builder.mark()
    val result = checkArrowFunctionType(builder, parser)
    marker.rollbackTo()
    return result
  }

  fun checkArrowFunctionType(builder: PsiBuilder, parser: JSFunctionParser<*>): Boolean {
    // A leading '<' is accepted at once, without parsing the type parameters.
    if (builder.tokenType === JSTokenTypes.LT) {
      return true
    }
    if (builder.tokenType !== JSTokenTypes.LPAR) {
      return false
    }
    var next = builder.lookAhead(1)
    if (!parser.isValidFirstParameterStart(next)) {
      return false
    }
    // "()" or "(..." is accepted without looking further.
    if (next === JSTokenTypes.RPAR || next === JSTokenTypes.DOT_DOT_DOT) {
      return true
    }

    builder.advanceLexer() // '('
    var foundParameter = false
    if (!builder.eof() && parser.parser.isIdentifierName(builder.tokenType)) {
      builder.advanceLexer()
      foundParameter = true
    }

    // NO means the bracket closed with no '|' or '&' inside, so it counts as a parameter; "({a})
    // =>" passes, but "({a} | {b})" does not. The builder rests on the closer, so it is stepped
    // past.
    if (builder.tokenType === JSTokenTypes.LBRACE || builder.tokenType === JSTokenTypes.LBRACKET) {
      val state = skipAndCheckUnionOrIntersection(builder)
      if (state == ThreeState.NO) {
        builder.advanceLexer()
        foundParameter = true
      }
    }
    if (!foundParameter) {
      return false
    }

    next = builder.tokenType
    // Any of these tokens after the first parameter confirms a parameter list.
    if (next === JSTokenTypes.COLON || next === JSTokenTypes.COMMA || next === JSTokenTypes.QUEST || next === JSTokenTypes.EQ) {
      return true
    }
    // A single parameter followed by ')', as in "(x) =>", needs an arrow token next.
    if (next === JSTokenTypes.RPAR) {
      builder.advanceLexer()
      return JSTokenTypes.ARROWS.contains(builder.tokenType)
    }
    return false
  }

  /**
   * Tracks open brackets on a stack, starting with the current token, which must be an opener. It
   * returns true once the stack empties, with the builder past the last closer; it returns false
   * on a closer that does not match or at end of input. For "(a[b])", '(' and '[' are pushed, then
   * ']' and ')' pop them.
   */
  private fun skipParentheses(builder: PsiBuilder, parens: Map<IElementType, IElementType>): Boolean {
    val leftParens = ArrayDeque<IElementType?>()
    val firstToken = builder.tokenType
    // Checked only when JVM assertions are enabled.
    assert(parens.containsKey(firstToken))
    leftParens.push(firstToken)
    builder.advanceLexer()
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      // The expected closer is tested before other closers, so a token that is both is taken as
      // the match.
      if (tokenType === parens.get(leftParens.peek())) {
        leftParens.pop()
      }
      else {
        // Found another closing parentheses, flow is broken, return false
        if (parens.containsValue(tokenType)) {
          return false
        }
        // Found inner opening parentheses, push into stack
        if (parens.containsKey(tokenType)) {
          leftParens.push(tokenType)
        }
      }
      builder.advanceLexer()
      // All parentheses are processed, return true
      if (leftParens.isEmpty()) {
        return true
      }
    }
    return false
  }

  /**
   * Advances till a matched bracket and checks if inside there was an union or intersection types.
   * Current token should be one of the opening brackets of [PARENS].
   *
   * @return
   * [ThreeState.YES] -- if a matching bracket was found, and inside there was an [JSTokenTypes.OR] or [JSTokenTypes.AND] token
   * [ThreeState.NO] -- matching bracket was found, but there wasn't such a token
   * [ThreeState.UNSURE] -- no matching bracket was found.
   */
  private fun skipAndCheckUnionOrIntersection(builder: PsiBuilder): ThreeState {
    // Unlike skipParentheses, it stops on the matching closer without consuming it. A nested call
    // returns on its own closer, and the advance at the loop's end steps past that closer.
    val lpar = builder.tokenType
    val rpar = PARENS.get(lpar)
    var hasUnionOrIntersection = false

    builder.advanceLexer() // opening bracket
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      // found the matching closing bracket, return if there was a union or intersection operator
      if (tokenType === rpar) {
        return ThreeState.fromBoolean(hasUnionOrIntersection)
      }
      // found some other closing bracket, give up
      if (PARENS.containsValue(tokenType)) {
        return ThreeState.UNSURE
      }
      if (tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.AND) {
        hasUnionOrIntersection = true
      }
      // found an opening bracket
      if (PARENS.containsKey(tokenType)) {
        val isUnionOrIntersectionInner = skipAndCheckUnionOrIntersection(builder)
        if (isUnionOrIntersectionInner == ThreeState.UNSURE) {
          return ThreeState.UNSURE
        }
        // A union or intersection at any depth makes the result YES.
        hasUnionOrIntersection = hasUnionOrIntersection or (isUnionOrIntersectionInner == ThreeState.YES)
      }
      builder.advanceLexer()
    }
    return ThreeState.UNSURE
  }
}
