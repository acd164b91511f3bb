/*
 * Extends the ES6 expression parser with TypeScript forms by overriding its hooks. `as` and
 * `satisfies` go through the inherited binary-operator loop: getCurrentBinarySignPriority gives
 * them a priority, getBinaryExpressionElementType names their node, and parseBinaryRightHandSide
 * reads a type, not an expression, on their right. parseUnaryExpression takes a leading `<` as
 * either a generic arrow function or a type assertion. The member-expression hook adds the postfix
 * `!` and type arguments: it closes the marker it is given and returns a new marker opened around
 * it, so further parts can chain onto the result.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase

/**
 * TypeScript expressions: `x as T` and `x satisfies T` (binary operators whose right side is a
 * type), the non-null `x!`, the `<T>x` assertion and type arguments of calls (`f<T>(x)`).
 */
open class TypeScriptExpressionParser(parser: TypeScriptParser) : ES6ExpressionParser<TypeScriptParser>(parser) {

  override fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val tokenType = builder.tokenType
    // A line break before `as` or `satisfies` ends the expression instead, so the keyword on the
    // next line is not joined to `x`.
    if ((tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD) &&
        !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      // With advance false the token stays current, so the priority can be read without consuming
      // the keyword; both paths return 6.
      if (advance) builder.advanceLexer()
      return 6
    }
    return super.getCurrentBinarySignPriority(allowIn, advance)
  }

  /**
   * Only the two keywords get TypeScript node types here; every other sign keeps the inherited
   * mapping.
   */
  override fun getBinaryExpressionElementType(signType: SyntaxElementType?): SyntaxElementType = when {
    signType === JSTokenTypes.AS_KEYWORD -> JSElementTypes.TYPE_AS_EXPRESSION
    signType === JSTokenTypes.SATISFIES_KEYWORD -> JSElementTypes.TYPE_SATISFIES_EXPRESSION
    else -> super.getBinaryExpressionElementType(signType)
  }

  override fun parseBinaryRightHandSide(type: SyntaxElementType?): BinaryParsingState {
    if (type !== JSTokenTypes.AS_KEYWORD && type !== JSTokenTypes.SATISFIES_KEYWORD) return super.parseBinaryRightHandSide(type)
    // `x as const` has no type after it, so the `const` keyword is consumed alone and counts as
    // success. This applies only to `as`; `satisfies const` goes to parseType.
    if (type === JSTokenTypes.AS_KEYWORD && builder.tokenType === JSTokenTypes.CONST_KEYWORD) {
      builder.advanceLexer()
      return BinaryParsingState.OK
    }
    // A type that does not parse is reported to the binary loop as FAIL.
    return if (parser.typeParser.parseType()) BinaryParsingState.OK else BinaryParsingState.FAIL
  }

  override fun parseUnaryExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.LT) {
      // `<T>(x: T) => x` is a generic arrow function; otherwise `<T>x` asserts the type of x.
      if (parser.functionParser.parseArrowFunction()) return true
      // The assertion node spans `<`, the type, `>` and the operand. A missing `>` is reported by
      // checkMatches and a missing operand by an error, but the node is still closed and true is
      // returned. The recursive call nests chained assertions, so `<A><B>x` gives two nodes.
      val assertion = builder.mark()
      builder.advanceLexer()
      parser.typeParser.parseType()
      JavaScriptParserBase.checkMatches(builder, JSTokenTypes.GT, "javascript.parser.message.expected.gt")
      if (!parseUnaryExpression()) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
      }
      assertion.done(JSElementTypes.TYPE_ASSERTION)
      return true
    }
    return super.parseUnaryExpression()
  }

  override fun parseDialectSpecificMemberExpressionPartNew(marker: SyntaxTreeBuilder.Marker,
                                                          isInExtendsOrImplementsList: Boolean): SyntaxTreeBuilder.Marker? {
    val tokenType = builder.tokenType
    // `!` counts only on the same line. The finished marker is closed as NOT_NULL_EXPRESSION and
    // precede() opens a new marker around it, so `a!.b!` nests.
    if (tokenType === JSTokenTypes.EXCL && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      builder.advanceLexer()
      marker.done(JSElementTypes.NOT_NULL_EXPRESSION)
      return marker.precede()
    }
    if (tokenType === JSTokenTypes.LT) {
      // In an extends or implements list, `<` always starts type arguments: nothing is rolled back
      // and the node is EXPRESSION_WITH_TYPE_ARGUMENTS.
      if (isInExtendsOrImplementsList) {
        parser.typeParser.tryParseTypeArgumentList(false, false, true)
        marker.done(JSElementTypes.EXPRESSION_WITH_TYPE_ARGUMENTS)
        return marker.precede()
      }
      // Type arguments are taken only when a call or a template follows them: `a < b > (c)` is a
      // call, while in `a < b && c > d` the rollback leaves the comparisons.
      val typeArguments = builder.mark()
      if (parser.typeParser.tryParseTypeArgumentList(true, false, true) &&
          (builder.tokenType === JSTokenTypes.LPAR || builder.tokenType === JSTokenTypes.BACKQUOTE)) {
        // On success the parsed type arguments stay in the tree and the marker is returned still
        // open, so the call or template that follows continues from it.
        typeArguments.drop()
        return marker
      }
      typeArguments.rollbackTo()
    }
    // Other tokens reach the ES6 handling, including `!` after a line break and `<` once rolled
    // back.
    return super.parseDialectSpecificMemberExpressionPartNew(marker, isInExtendsOrImplementsList)
  }
}
