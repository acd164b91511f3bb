/*
 * Decides whether the tokens at the builder's position start an arrow function expression or an
 * arrow function type, by scanning ahead without building tree nodes. The public is* entry points
 * set a marker, run the matching check* scan and roll back, so the builder ends where it began.
 * The check* functions themselves move the lexer and leave it wherever the scan stopped. The
 * expression scan walks the parameter list one element at a time through
 * checkCommaSeparatedListElement, whose three-state answer either settles the question early or
 * lets scanning go on. It then looks for an optional return type and an arrow token.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets.IDENTIFIER_NAMES
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.AND
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ARROWS
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.AT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COMMA
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DOT_DOT_DOT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.EQ
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.GT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACE_OR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACKET
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.OR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.OR_RBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.QUEST
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RBRACKET
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RPAR
import fleet.com.intellij.multiplatform.util.ThreeState

internal object JSArrowFunctionDetector {
  /**
   * Opening-to-closing token pairs used when stepping over nested groups; the values are also
   * checked to catch a closer that does not match the innermost opener.
   */
  private val PARENS: Map<SyntaxElementType, SyntaxElementType> = mapOf(
    LPAR to RPAR,
    LBRACE to RBRACE,
    LBRACKET to RBRACKET,
    LBRACE_OR to OR_RBRACE
  )

  /**
   * The same pairs plus angle brackets, used only for generic arguments after a colon, so a `<`
   * outside a type is not treated as a bracket.
   */
  private val GENERIC_PARENS: Map<SyntaxElementType, SyntaxElementType> = mapOf(
    LT to GT
  ) + PARENS


  /**
   * Rolling back the marker undoes every lexer advance made by the check, so callers can probe
   * without consuming tokens.
   */
  fun isArrowFunctionExpression(builder: SyntaxTreeBuilder, parser: FunctionParser<*>): Boolean {
    val marker: SyntaxTreeBuilder.Marker = builder.mark()
    val result = checkArrowFunctionExpression(builder, parser)
    marker.rollbackTo()
    return result
  }

  /**
   * Example: `(a, b) => x` passes a and b as UNSURE elements, steps past `)` and returns true on
   * the arrow token, leaving the builder there.
   */
  fun checkArrowFunctionExpression(builder: SyntaxTreeBuilder, parser: FunctionParser<*>): Boolean {
    // A leading type parameter list such as `<T>` is skipped first, so `<T>(x) => x` is judged by
    // what follows it.
    skipAngleBrackets(builder)

    if (builder.tokenType !== LPAR) {
      return false
    }

    val next: SyntaxElementType? = builder.lookAhead(1)
    if (!parser.isValidFirstParameterStart(next)) {
      return false
    }
    builder.advanceLexer()

    val isSingleParamArrow = next !== RPAR
    // When the list is empty (next is `)`), the builder steps past `)` and the following token
    // decides.
    if (!isSingleParamArrow) {
      builder.advanceLexer()
      if (builder.tokenType === COLON) {
        // TS function declaration or single strict function call parameter
        return true
      }
      // The remapping flag is saved and restored in finally, so it gets its prior value back on
      // the early return and on an exception from the return type parser.
      val prohibitTokenRemapping = parser.parser.expressionParser.prohibitTokenRemapping
      try {
        parser.parser.expressionParser.prohibitTokenRemapping = true
        if (builder.tokenType === COLON && !parser.parser.typeParser.tryParseArrowFunctionReturnType()) {
          return false
        }
      }
      finally {
        parser.parser.expressionParser.prohibitTokenRemapping = prohibitTokenRemapping
      }

      // True only when an arrow token follows, as in `() => 1`.
      return ARROWS.containsNullable(builder.tokenType)
    }
    // Each pass handles one separator and one element; the loop ends on `)` or at end of input.
    while (!builder.eof()) {
      val tokenType: SyntaxElementType? = builder.tokenType
      if (tokenType === RPAR) {
        builder.advanceLexer()

        break
      }
      if (tokenType === COMMA) {
        val afterComma: SyntaxElementType? = builder.lookAhead(1)
        // A comma directly followed by `=` is accepted as a parameter list without looking
        // further.
        if (afterComma === EQ) {
          return true
        }

        builder.advanceLexer()
      }

      // YES or NO ends the whole check; UNSURE means the element stopped at `,` or `)` with
      // nothing decisive, so scanning continues.
      when (checkCommaSeparatedListElement(builder, parser)) {
        ThreeState.YES -> return true
        ThreeState.NO -> return false
        ThreeState.UNSURE -> Unit
      }
    }
    val prohibitTokenRemapping: Boolean = parser.parser.expressionParser.prohibitTokenRemapping
    try {
      parser.parser.expressionParser.prohibitTokenRemapping = true
      // A `: Type` after the list must be accepted by the return type parser before the arrow
      // token is checked.
      if (builder.tokenType === COLON && !parser.parser.typeParser.tryParseArrowFunctionReturnType()) {
        return false
      }
    }
    finally {
      parser.parser.expressionParser.prohibitTokenRemapping = prohibitTokenRemapping
    }
    return ARROWS.containsNullable(builder.tokenType)
  }

  /**
   * Scans one parameter up to a top-level `,` or `)` without consuming it. It returns YES when a
   * token proves a parameter list, NO when a token cannot appear in one, and UNSURE otherwise.
   * Example: `(!a)` gives NO at `!`, while `(a: number)` gives YES at `:` when colon type casts
   * are unsupported.
   */
  private fun checkCommaSeparatedListElement(builder: SyntaxTreeBuilder, functionParser: FunctionParser<*>): ThreeState {
    // afterEq marks a default value, where every token is skipped; afterColonType marks a type
    // after `:`, where tokens are skipped and `<` opens a generic group.
    var afterEq = false
    var afterColonType = false
    while (!builder.eof()) {
      val tokenType: SyntaxElementType? = builder.tokenType
      // Bracketed groups are skipped whole, so commas and `)` inside them never end the element;
      // an unbalanced group gives NO.
      if (PARENS.containsKey(tokenType)) {
        if (!skipParentheses(builder, PARENS)) {
          return ThreeState.NO
        }
        continue
      }
      else if (afterColonType && tokenType === LT) {
        if (!skipParentheses(builder, GENERIC_PARENS)) {
          return ThreeState.NO
        }
        continue
      }
      else if (tokenType === COMMA || tokenType === RPAR) {
        break
      }
      else if (afterEq) {
        // skip default
        builder.advanceLexer()
        continue
      }
      else if (tokenType === EQ) {
        afterEq = true
      }
      else if (tokenType === QUEST) {
        // `a?` followed by `:`, `=`, `,` or `)` is an optional parameter; any other `?` is
        // tolerated only inside a type when colon casts are supported, and then gives no verdict.
        val lookahead: SyntaxElementType? = builder.lookAhead(1)
        if (lookahead === COLON || lookahead === EQ || lookahead === COMMA || lookahead === RPAR) {
          return ThreeState.YES
        }
        else if (!afterColonType || !functionParser.supportsColonTypeCast()) {
          return ThreeState.NO
        }
      }
      else if (tokenType === COLON) {
        // Without colon casts, a `:` here can only start a parameter type.
        if (!functionParser.supportsColonTypeCast()) {
          return ThreeState.YES
        }
        afterColonType = true
      }
      else if (!afterColonType && tokenType === AT) {
        // An `@` before any type annotation is read as a decorator, which proves a parameter.
        return ThreeState.YES
      }
      else if (afterColonType || tokenType === DOT_DOT_DOT || IDENTIFIER_NAMES.containsNullable(tokenType)) {
        // skip parameter name or type name
      }
      else {
        // type like `(!a)`
        return ThreeState.NO
      }

      builder.advanceLexer()
    }

    // Reached at `,`, `)` or end of input without a verdict.
    return ThreeState.UNSURE
  }

  /**
   * Same probe-and-rollback pattern as isArrowFunctionExpression.
   */
  fun isArrowFunctionType(builder: SyntaxTreeBuilder, parser: FunctionParser<*>): Boolean {
    val marker: SyntaxTreeBuilder.Marker = builder.mark()
    val result = checkArrowFunctionType(builder, parser)
    marker.rollbackTo()
    return result
  }

  /**
   * Example: `(a) => void` steps over a, stops on `)`, steps past it and returns true on the
   * arrow; `(string | number)` stops on `|` and returns false.
   */
  fun checkArrowFunctionType(builder: SyntaxTreeBuilder, parser: FunctionParser<*>): Boolean {
    if (builder.tokenType === LT) {
      // generic
      return true
    }

    if (builder.tokenType !== LPAR) {
      return false
    }

    val next: SyntaxElementType? = builder.lookAhead(1)

    if (!parser.isValidFirstParameterStart(next)) {
      return false
    }

    // `()` and a rest parameter `(...` are enough to decide.
    if (next === RPAR || next === DOT_DOT_DOT) {
      return true
    }

    builder.advanceLexer()
    var parameterParsed = false
    // modifiers are stepped over as well, they are read as type names here
    while (!builder.eof() && parser.parser.isIdentifierName(builder.tokenType)) {
      builder.advanceLexer()
      parameterParsed = true
    }

    // A bracket group counts as a destructured parameter only when it holds no `|` or `&`; the
    // builder then sits on its closer and steps past it. Example: `({a: string}) =>` counts, but
    // `({a | b})` does not, so the check returns false.
    if (builder.tokenType === LBRACE || builder.tokenType === LBRACKET) {
      val result = skipAndCheckUnionOrIntersection(builder)
      if (result === ThreeState.NO) {
        builder.advanceLexer() // skip paren
        parameterParsed = true
      }
    }

    if (!parameterParsed) {
      return false
    }

    // `:`, `,`, `?` or `=` right after a parameter settles it; a parameter that is alone in the
    // list needs an arrow after `)`.
    when (builder.tokenType) {
      COLON, COMMA, QUEST, EQ -> return true
      RPAR -> {
        builder.advanceLexer()
        return ARROWS.containsNullable(builder.tokenType)
      }
      else -> return false

    }
  }

  /**
   * Counts nested `<` and `>` and stops just after the `>` that brings the count to zero, or at
   * end of input. Example: `<T>(` ends with the builder on `(`.
   */
  private fun skipAngleBrackets(builder: SyntaxTreeBuilder) {
    if (builder.tokenType !== LT) return

    builder.advanceLexer()
    var balance = 1
    while (!builder.eof()) {
      val tokenType: SyntaxElementType? = builder.tokenType
      if (tokenType === LT) {
        balance++
      }
      else if (tokenType === GT) {
        balance--
      }
      builder.advanceLexer()
      if (balance == 0) {
        break
      }
    }
  }

  /**
   * Keeps a stack of open brackets. An expected closer pops it, any other closer is a mismatch
   * (false), and an opener pushes. Returns true with the builder just past the outermost closer,
   * and false at end of input. The current token must be an opener in parens, otherwise require
   * throws.
   */
  private fun skipParentheses(builder: SyntaxTreeBuilder, parens: Map<SyntaxElementType, SyntaxElementType>): Boolean {
    val leftParens = ArrayDeque<SyntaxElementType?>()

    val firstToken = builder.tokenType
    require(firstToken in parens)
    leftParens.addFirst(firstToken)
    builder.advanceLexer()

    while (!builder.eof()) {
      val tokenType: SyntaxElementType? = builder.tokenType
      // Example: `( [ ) ]` pushes `(` and `[`, then `)` is not `]`, so the result is false.
      if (tokenType === parens.get(leftParens.firstOrNull())) {
        leftParens.removeFirst()
      }
      else if (tokenType in parens.values) {
        return false
      }
      else if (tokenType in parens) {
        leftParens.addFirst(tokenType)
      }

      builder.advanceLexer()
      if (leftParens.isEmpty()) {
        return true
      }
    }

    return false
  }

  /**
   * Called on an opener. Returns YES or NO, with the builder on the matching closer, depending on
   * whether `|` or `&` appears at this level or in a nested group. Returns UNSURE on a mismatched
   * closer or at end of input.
   */
  private fun skipAndCheckUnionOrIntersection(builder: SyntaxTreeBuilder): ThreeState {
    val lpar: SyntaxElementType? = builder.tokenType
    val rpar = PARENS.get(lpar)
    builder.advanceLexer()
    var isUnionOrIntersection = false
    while (!builder.eof()) {
      val tokenType: SyntaxElementType? = builder.tokenType
      if (tokenType === rpar) {
        return ThreeState.fromBoolean(isUnionOrIntersection)
      }
      if (tokenType in PARENS.values) {
        // paren balance is broken
        return ThreeState.UNSURE
      }
      if (tokenType === OR || tokenType === AND) {
        isUnionOrIntersection = true
      }
      if (tokenType in PARENS) {
        // The nested call leaves the builder on the inner closer, which the advance below steps
        // past.
        val isUnionOrIntersectionInner = skipAndCheckUnionOrIntersection(builder)
        if (isUnionOrIntersectionInner == ThreeState.UNSURE) {
          return ThreeState.UNSURE
        }
        isUnionOrIntersection = isUnionOrIntersection || (isUnionOrIntersectionInner == ThreeState.YES)
      }
      builder.advanceLexer()
    }
    return ThreeState.UNSURE
  }
}
