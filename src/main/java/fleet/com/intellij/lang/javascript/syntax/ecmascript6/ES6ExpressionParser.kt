package fleet.com.intellij.lang.javascript.syntax.ecmascript6

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase

import kotlin.jvm.JvmStatic

public open class ES6ExpressionParser<T : JavaScriptParser>(parser: T) : ExpressionParser<T>(
  parser
) {
  override fun parsePropertyNoMarker(property: SyntaxTreeBuilder.Marker): Boolean {
    // Decorators directly followed by a closing brace have no member to attach to; report it and
    // still close a PROPERTY so the decorator tokens stay inside a node.
    if (parser.functionParser.tryParseES7Decorators() && builder.tokenType == JSTokenTypes.RBRACE) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.property.name"))
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    else {
      return super.parsePropertyNoMarker(property)
    }
  }

  override fun isPropertyStart(elementType: SyntaxElementType?): Boolean {
    // Also accepts a star, which starts a generator method, and an at sign, which starts a
    // decorator.
    return super.isPropertyStart(elementType) || elementType === JSTokenTypes.MULT || elementType === JSTokenTypes.AT
  }

  override fun parseDestructuringProperty() {
    if (tryParseDestructuringRestElement(JSElementTypes.DESTRUCTURING_PROPERTY)) {
      return
    }

    super.parseDestructuringProperty()
  }

  private fun tryParseDestructuringRestElement(type: SyntaxElementType): Boolean {
    if (builder.tokenType == JSTokenTypes.DOT_DOT_DOT) {
      val property = builder.mark()
      parseDestructuringRestElementNoMarker(false)
      property.done(type)
      return true
    }
    return false
  }

  /**
   * Requires the current token to be the spread dots. When parseType is set, a type annotation is
   * accepted after the identifier. Fails if destructuringVarType is null.
   */
  protected fun parseDestructuringRestElementNoMarker(parseType: Boolean) {
    require(builder.tokenType == JSTokenTypes.DOT_DOT_DOT)
    builder.advanceLexer()

    val tokenType = builder.tokenType

    if (isIdentifierToken(tokenType)) {
      val variable = builder.mark()
      builder.advanceLexer()
      val varType = checkNotNull(parser.expressionParser.destructuringVarType)
      if (parseType) {
        parser.typeParser.tryParseType()
      }
      variable.done(varType)
    }
    else if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      val mark = builder.mark()
      mark.done(parseDestructuringElementNoMarker(false, false))
    }
    else {
      // Reports the error without consuming the token, so the caller's marker still closes over
      // just the dots.
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier"))
    }
  }

  override fun parseDestructuringArrayElement() {
    if (tryParseDestructuringRestElement(JSElementTypes.DESTRUCTURING_ARRAY_REST)) {
      return
    }

    super.parseDestructuringArrayElement()
  }

  /**
   * Array elements may be spread; a missing expression is reported here and yields false.
   */
  override fun parseArrayElement(): Boolean {
    var result = true

    if (!parseSpreadExpression()) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      result = false
    }

    return result
  }

  override fun getSafeAccessOperator(): SyntaxElementType {
    return JSTokenTypes.ELVIS
  }

  override fun isReferenceQualifierSeparator(tokenType: SyntaxElementType?): Boolean {
    // The safe-access token also separates qualifiers, so a reference can be built through it like
    // through a dot.
    return super.isReferenceQualifierSeparator(tokenType) || tokenType === getSafeAccessOperator()
  }

  override fun parseArgument(): Boolean {
    if (builder.tokenType == JSTokenTypes.DOT_DOT_DOT) {
      return parseSpreadExpression()
    }
    else {
      return super.parseArgument()
    }
  }

  /**
   * If no operand follows the dots, the marker is dropped so no empty SPREAD_EXPRESSION is built;
   * the dots stay consumed.
   */
  private fun parseSpreadExpression(): Boolean {
    if (builder.tokenType == JSTokenTypes.DOT_DOT_DOT) {
      val marker = builder.mark()
      builder.advanceLexer()
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        marker.drop()
        return false
      }

      marker.done(JSElementTypes.SPREAD_EXPRESSION)
    }
    else if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      return false
    }
    return true
  }

  override fun parseUnaryExpression(): Boolean {
    val type = builder.tokenType
    if (type === JSTokenTypes.AWAIT_KEYWORD) {
      // Await is an operator inside async code, or outside it when an identifier name follows on
      // the same line; otherwise it is parsed as a plain operand.
      if (parser.isAsyncContext ||
          !JavaScriptParserBase.Companion.hasLineTerminatorAfter(builder) && parser.isIdentifierName(
        builder.lookAhead(1)
      )
      ) {
        val expr = builder.mark()
        builder.advanceLexer()
        // A star right after await is accepted and folded into the same prefix expression.
        if (builder.tokenType === JSTokenTypes.MULT) {
          builder.advanceLexer()
        }
        if (!parseUnaryExpression()) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        }
        expr.done(JSElementTypes.PREFIX_EXPRESSION)
        return true
      }
      else {
        return parsePostfixExpression()
      }
    }
    else if (type === JSTokenTypes.THROW_KEYWORD) {
      val mark = builder.mark()
      builder.advanceLexer()
      // Without an operand the throw is rolled back entirely, leaving the keyword for the caller.
      if (!parseUnaryExpression()) {
        mark.rollbackTo()
        return false
      }
      mark.done(JSElementTypes.THROW_EXPRESSION)
      return true
    }
    else {
      return super.parseUnaryExpression()
    }
  }

  override fun parsePrimaryExpression(): Boolean {
    if (builder.tokenType == JSTokenTypes.ASYNC_KEYWORD &&
        builder.lookAhead(1) == JSTokenTypes.FUNCTION_KEYWORD
    ) {  // async function expression
      parser.functionParser
        .parseFunctionExpression()
      return true
    }

    // A do keyword in expression position opens a block that becomes a DO_EXPRESSION.
    if (builder.tokenType == JSTokenTypes.DO_KEYWORD) {
      val doMarker = builder.mark()
      builder.advanceLexer()
      parser.statementParser.parseBlock()
      doMarker.done(JSElementTypes.DO_EXPRESSION)
      return true
    }

    return super.parsePrimaryExpression()
  }

  override fun parseNewExpression(): Boolean {
    // Handles new followed by a dot: both tokens are consumed, and a name other than target is
    // reported but still wrapped as META_PROPERTY.
    if (builder.lookAhead(1) == JSTokenTypes.DOT) {
      val marker = builder.mark()

      builder.advanceLexer()
      builder.advanceLexer()

      if (builder.tokenType == JSTokenTypes.IDENTIFIER) {
        if ("target" != builder.tokenText) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.target"))
        }
        builder.advanceLexer()
      }
      else {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.identifier"))
      }

      marker.done(JSElementTypes.META_PROPERTY)

      return false
    }

    return super.parseNewExpression()
  }

  override fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    // An arrow function is tried only when the token could start its parameters: a parenthesis or
    // an identifier.
    if ((builder.tokenType === JSTokenTypes.LPAR || isIdentifierToken(builder.tokenType)) && parser.functionParser.parseArrowFunction()) {
      return true
    }

    return super.parseAssignmentExpression(allowIn)
  }

  public companion object {
    @JvmStatic
    fun collapseGtAndGetPriority(advance: Boolean, builder: SyntaxTreeBuilder): Int {
      val tokenType: SyntaxElementType? = builder.tokenType

      if (tokenType === JSTokenTypes.GT && builder.rawLookup(1) === JSTokenTypes.EQ) {
        if (advance) {
          val marker = builder.mark()
          builder.advanceLexer()
          builder.advanceLexer()

          marker.collapse(JSTokenTypes.GE)
        }

        return 6
      }
      else if (tokenType === JSTokenTypes.GT && builder.rawLookup(
          1
        ) === JSTokenTypes.GT
      ) {
        if (advance) {
          val marker = builder.mark()
          builder.advanceLexer()
          builder.advanceLexer()

          // Three greater-than tokens become the unsigned shift; two become the signed shift.
          if (builder.tokenType === JSTokenTypes.GT) {
            builder.advanceLexer()
            marker.collapse(JSTokenTypes.GTGTGT)
          }
          else {
            marker.collapse(JSTokenTypes.GTGT)
          }
        }

        return 7
      }
      else {
        return -1
      }
    }
  }
}
