/*
 * Parses type references for the base JavaScript dialect: a primitive keyword or a dotted name
 * built as nested REFERENCE_EXPRESSION nodes. Here the try hooks do nothing: tryParseType reports
 * no type, and the list hooks report success. The separator test, the after-dot step and the tail
 * step are open, so subclasses can change pieces of the qualified-name loop without rewriting it.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle

/**
 * Base class for JavaScript type parsers
 */
open class JSTypeParser<P : JavaScriptParser>(parser: P) : JavaScriptParserBase<P>(parser) {

  /**
   * Parse a qualified type name: a.b.c
   */
  open fun parseQualifiedTypeName(): Boolean {
    return parseQualifiedTypeName(false)
  }

  /**
   * Always returns true. A missing name becomes an error in the tree rather than a failure, so
   * callers keep parsing.
   */
  open fun parseType(): Boolean {
    val tokenType = builder.tokenType
    if (JSKeywordSets.PRIMITIVE_TYPES.containsNullable(tokenType)) {
      builder.advanceLexer()
    }
    else if (!parseQualifiedTypeName()) {
      builder.error(getTypeNameExpectedMessage())
    }
    return true
  }

  open fun tryParseType(): Boolean {
    return false
  }

  open fun tryParseArrowFunctionReturnType(): Boolean {
    return tryParseType()
  }

  open fun tryParseFunctionReturnType(): Boolean {
    return tryParseType()
  }

  open fun tryParseTypeParameterList(): Boolean {
    return true
  }

  open fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
    return true
  }

  /**
   * Parse a qualified type name: a.b.c
   */
  fun parseQualifiedTypeName(allowStar: Boolean): Boolean {
    // Returns false without consuming anything when the current token is not an identifier.
    val expr = parseIdentifierPart() ?: return false
    return parseQualifiedTypeNameRest(allowStar, expr)
  }

  private fun parseIdentifierPart(): SyntaxTreeBuilder.Marker? {
    if (!isIdentifierToken(builder.tokenType)) return null
    val marker = builder.mark()
    // The marker opened before the identifier stays open, and it later becomes the qualifier node
    // that encloses this first reference.
    parser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION)
    return marker
  }

  fun parseQualifiedTypeNameRest(allowStar: Boolean, expr: SyntaxTreeBuilder.Marker): Boolean {
    var expr = expr
    // For `a.b.c`, the first marker is completed over `a.b` and preceded, and the new marker is
    // completed over `a.b.c` and preceded again. The tail then handles that last open marker.
    while (isAcceptableQualifierSeparator()) {
      // Read before advancing, because the after-dot step receives the separator that was matched.
      val separator = builder.tokenType!!
      builder.advanceLexer()
      // When stop is true, an override ends the chain early. The base step never stops.
      val (stop, next) = parseAfterDotInQualifiedTypeNameRest(allowStar, expr, separator)
      expr = next
      if (stop) {
        break
      }
    }
    return parseQualifiedTypeNameTail(expr)
  }

  protected open fun isAcceptableQualifierSeparator(): Boolean {
    return builder.tokenType === JSTokenTypes.DOT
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, marker: SyntaxTreeBuilder.Marker, separator: SyntaxElementType): Pair<Boolean, SyntaxTreeBuilder.Marker> {
    val tokenType = builder.tokenType
    val stop = parseAfterDotInQualifiedTypeNameRest(tokenType, separator)
    marker.done(JSElementTypes.REFERENCE_EXPRESSION)
    // precede opens the marker for the next qualification level, so it encloses the reference just
    // completed.
    return stop to marker.precede()
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(tokenType: SyntaxElementType?, separator: SyntaxElementType): Boolean {
    // A non-IDENTIFIER token accepted by isIdentifierName is consumed as the name. Otherwise
    // IDENTIFIER is required, and a mismatch is reported by checkMatches.
    if (tokenType !== JSTokenTypes.IDENTIFIER && parser.isIdentifierName(tokenType)) {
      builder.advanceLexer()
    }
    else {
      JavaScriptParserBase.checkMatches(builder, JSTokenTypes.IDENTIFIER, "javascript.parser.message.expected.name")
    }
    return false
  }

  protected open fun parseQualifiedTypeNameTail(expr: SyntaxTreeBuilder.Marker): Boolean {
    // Drops the marker left open by the last precede, so the completed reference stays the
    // outermost node.
    expr.drop()
    return true
  }

  /**
   * The base parser has no type-alias syntax, so calling this throws.
   */
  open fun parseTypeAliasType(): Boolean {
    throw UnsupportedOperationException("Not supported")
  }

  protected open fun getTypeNameExpectedMessage(): String =
    JavaScriptSyntaxBundle.message("javascript.parser.message.expected.typename.or.*")

  /**
   * ECMAScript 4 generic signature `<T>` of a typed array literal, as in `new <int>[1, 2]`.
   */
  open fun parseECMA4GenericSignature(): Boolean {
    // Assumes the current token is `<` and consumes it without checking. The result comes from
    // checkMatches on the closing `>`.
    builder.advanceLexer() // <
    parseType()
    return checkMatches(builder, JSTokenTypes.GT, "javascript.parser.message.expected.gt")
  }
}
