package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.openapi.util.NlsContexts
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType

/**
 * Base class for JavaScript type parsers
 */
open class JSPsiTypeParser<P : JavaScriptParser>(parser: P) : JavaScriptParserBase<P>(parser) {

  /**
   * Parse a qualified type name: a.b.c
   */
  open fun parseQualifiedTypeName(): Boolean {
    return parseQualifiedTypeName(false)
  }

  open fun parseType(): Boolean {
    val tokenType = builder.getTokenType()
    // Primitive type keywords are consumed as a single token with no reference element built
    // around them.
    if (JSKeywordSets.PRIMITIVE_TYPES.contains(tokenType)) {
      builder.advanceLexer()
    }
    else if (!parseQualifiedTypeName()) {
      builder.error(typeNameExpectedMessage)
    }
    // Always reports success: a missing name is recorded as a builder error rather than failing,
    // so callers keep parsing after it.
    return true
  }

  open fun tryParseType(): Boolean {
    // Base dialect has no optional type syntax, so nothing is consumed and false is returned.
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
    // Returns false without consuming anything when the current token is not an identifier, so
    // callers may try another rule.
    val expr = parseIdentifierPart() ?: return false
    return parseQualifiedTypeNameRest(expr)
  }

  private fun parseIdentifierPart(): PsiBuilder.Marker? {
    if (!isIdentifierToken(builder.getTokenType())) return null
    val marker = builder.mark()
    parser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION)
    return marker
  }

  fun parseQualifiedTypeNameRest(expr: PsiBuilder.Marker): Boolean {
    var expr = expr
    while (isAcceptableQualifierSeparator()) {
      val separator = builder.getTokenType()!!
      builder.advanceLexer()
      val exprRef = Ref<PsiBuilder.Marker>(expr)
      val stop = parseAfterDotInQualifiedTypeNameRest(exprRef, separator)
      expr = exprRef.get()
      if (stop) {
        break
      }
    }
    return parseQualifiedTypeNameTail(expr)
  }

  protected open fun isAcceptableQualifierSeparator(): Boolean {
    return builder.getTokenType() === JSTokenTypes.DOT
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(marker: Ref<PsiBuilder.Marker>, separator: IElementType): Boolean {
    val tokenType = builder.getTokenType()
    val expr = marker.get()
    val stop = parseAfterDotInQualifiedTypeNameRest(tokenType, separator)
    // Closing the current marker and reopening one before it nests each qualifier, so "a.b.c"
    // becomes a reference to c over b over a.
    expr.done(JSElementTypes.REFERENCE_EXPRESSION)
    marker.set(expr.precede())
    return stop
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(tokenType: IElementType?, separator: IElementType): Boolean {
    // A keyword valid as an identifier name (for example after a dot) is consumed as a plain name;
    // otherwise an identifier is required and a missing one is reported.
    if (tokenType !== JSTokenTypes.IDENTIFIER && parser.isIdentifierName(tokenType)) {
      builder.advanceLexer()
    }
    else {
      JavaScriptParserBase.checkMatches(builder, JSTokenTypes.IDENTIFIER, "javascript.parser.message.expected.name")
    }
    return false
  }

  protected open fun parseQualifiedTypeNameTail(expr: PsiBuilder.Marker): Boolean {
    // The trailing marker opened by precede() is never closed here, so it is dropped to avoid
    // leaving an open marker.
    expr.drop()
    return true
  }

  open fun parseTypeAliasType(): Boolean {
    throw UnsupportedOperationException("Not supported")
  }

  protected open val typeNameExpectedMessage: @NlsContexts.ParsingError String
    get() = JavaScriptParserBundle.message("javascript.parser.message.expected.typename.or.*")
}
