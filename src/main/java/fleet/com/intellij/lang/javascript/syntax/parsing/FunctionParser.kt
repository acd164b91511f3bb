/*
 * Parses JavaScript function declarations, function expressions, methods and arrow functions into
 * marker trees on the shared builder. Each entry opens a marker, parses attributes, then
 * parseFunctionNoMarker consumes the keyword, name, parameter list, optional return type and body,
 * and closes the marker as a declaration or expression node. The mutable methodEmptiness setting
 * picks how the body is treated: required, always absent, or optional. The parser's
 * isGeneratorContext flag is switched for the function's own span and then restored. Open members
 * let dialect subclasses swap element types, attributes, decorator support and trailing-comma
 * rules.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesBinders
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSKeywordSets
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.syntax.hasFeature
import kotlin.jvm.JvmStatic

/**
 * Generic over the concrete parser so subclasses can reach dialect-specific members of the parser
 * they are bound to.
 */
open class FunctionParser<T : JavaScriptParser>(
  parser: T,
) : JavaScriptParserBase<T>(parser) {

  /**
   * ALWAYS means a body must be absent: a semicolon is consumed and a brace is an error. POSSIBLY
   * means an arrow body, a semicolon or a braced body are all accepted.
   */
  enum class MethodEmptiness {
    ALWAYS,
    POSSIBLY,
  }

  /**
   * When null a body is always parsed via parseFunctionBody. The setting is shared across nested
   * parses, so whoever changes it must restore it.
   */
  internal var methodEmptiness: MethodEmptiness? = null

  /**
   * The marker is opened before the attribute list so the attributes end up inside the function
   * node.
   */
  fun parseFunctionExpression(): Boolean {
    val mark = builder.mark()
    parseFunctionExpressionAttributeList()
    return parseFunctionNoMarker(Context.EXPRESSION, mark)
  }

  open fun isFunctionDeclarationStart(): Boolean {
    return builder.tokenType == JSTokenTypes.FUNCTION_KEYWORD
  }

  fun parseFunctionDeclaration() {
    // Saved and restored in finally so any change made while parsing this declaration is undone,
    // even if parsing throws.
    val prevMethodEmptiness = methodEmptiness
    try {
      val mark = builder.mark()
      parseAttributesList()
      parseFunctionNoMarker(Context.SOURCE_ELEMENT, mark)
    }
    finally {
      methodEmptiness = prevMethodEmptiness
    }
  }

  open fun parseFunctionExpressionAttributeList() {
    parseAttributesList()
  }

  open fun parseFunctionNoMarker(context: Context, functionMarker: SyntaxTreeBuilder.Marker): Boolean {
    var functionKeywordWasOmitted = true
    var parsedWithoutErrors = true
    var isGeneratorContext = false

    // In PROPERTY context the keyword is left for parseFunctionName, and functionKeywordWasOmitted
    // stays true.
    if (builder.tokenType == JSTokenTypes.FUNCTION_KEYWORD && context != Context.PROPERTY) {
      builder.advanceLexer()
      functionKeywordWasOmitted = false
      // A star after the keyword marks a generator only in JS or TS dialects.
      if (builder.tokenType == JSTokenTypes.MULT && isJSorTS()) {
        builder.advanceLexer()
        isGeneratorContext = true
      }
    }
    // The outer generator flag is saved so a nested non-generator function does not inherit it,
    // and is put back once the node is done.
    val wasGenerator = parser.isGeneratorContext
    parser.isGeneratorContext = isGeneratorContext

    // A missing name only records an error; parsing continues with the parameter list.
    if (!parseFunctionName(functionKeywordWasOmitted, context)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.function.name"))
      parsedWithoutErrors = false
    }

    // Expression and property contexts pass true, so a missing '(' adds no empty parameter-list
    // node.
    parsedWithoutErrors = parsedWithoutErrors and !parseParameterList(context == Context.EXPRESSION || context == Context.PROPERTY).hasErrors
    parser.typeParser.tryParseFunctionReturnType()

    if (methodEmptiness == null) {
      // A '=>' after the signature is consumed only when no function keyword was seen.
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.containsNullable(builder.tokenType)) {
        builder.advanceLexer()
      }
      parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
    }
    else if (methodEmptiness == MethodEmptiness.ALWAYS) {
      // The '{' case reports an error but leaves the brace unconsumed; any other token passes
      // without error.
      if (builder.tokenType == JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType == JSTokenTypes.LBRACE) {
        // The message depends on whether the statement parser is inside an interface.
        val errorMessage = if (parser.statementParser.withinInterface == null)
          JavaScriptSyntaxBundle.message("javascript.ambient.declaration.should.have.no.body")
        else
          JavaScriptSyntaxBundle.message("interface.function.declaration.should.have.no.body")
        parsedWithoutErrors = false
        builder.error(errorMessage)
      }
    }
    else if (methodEmptiness == MethodEmptiness.POSSIBLY) {
      // If none of the three tokens follows, no body is parsed and no error is reported.
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.containsNullable(builder.tokenType)) {
        builder.advanceLexer()
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
      else if (builder.tokenType == JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType == JSTokenTypes.LBRACE) {
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
    }

    // Only SOURCE_ELEMENT yields a declaration node; EXPRESSION and PROPERTY both yield an
    // expression node, with a leading doc comment bound into it.
    functionMarker.done(if (context == Context.SOURCE_ELEMENT) this.functionDeclarationElementType else this.functionExpressionElementType)
    functionMarker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())

    parser.isGeneratorContext = wasGenerator

    // False if the name, the parameter list or the body produced an error.
    return parsedWithoutErrors
  }

  /**
   * Anonymous functions are allowed only in EXPRESSION context: for `function (a) {}` the token is
   * '(', not an identifier, so the method returns true without consuming anything, while
   * SOURCE_ELEMENT returns false.
   */
  open fun parseFunctionName(functionKeywordWasOmitted: Boolean, context: Context): Boolean {
    if (parser.dialect.hasFeature(JSLanguageFeature.E4X) && parseGetSetAndNameAfterFunctionKeyword(context)) return true
    val tokenType = builder.tokenType

    // Property-name keywords count as names only when the function keyword was omitted.
    if (!tokenType.isIdentifierToken && (!functionKeywordWasOmitted || !JSKeywordSets.PROPERTY_NAMES.containsNullable(tokenType))) {
      return context == Context.EXPRESSION
    }

    parseFunctionIdentifier()
    return true
  }

  /**
   * Acts only on a get or set token outside EXPRESSION context. If a property-name keyword
   * follows, just get or set is consumed and false is returned so the caller parses the name. In
   * PROPERTY context, if any property name start follows, both are consumed and true is returned.
   * Otherwise nothing is consumed.
   */
  protected fun parseGetSetAndNameAfterFunctionKeyword(context: Context): Boolean {
    val firstToken = builder.tokenType
    val isGetSet = JSTokenTypes.GET_SET.containsNullable(firstToken)

    if (isGetSet && context != Context.EXPRESSION) {
      val lookAhead = builder.lookAhead(1)

      if (JSKeywordSets.PROPERTY_NAMES.containsNullable(lookAhead)) {
        builder.advanceLexer()
      }
      else if (context == Context.PROPERTY && parser.expressionParser.isPropertyNameStart(lookAhead)) {
        builder.advanceLexer()
        parser.expressionParser.parsePropertyName()
        return true
      }
    }

    return false
  }

  open fun parseFunctionIdentifier() {
    val tokenType = builder.tokenType
    // Property-name keywords go through the expression parser; any other token is consumed as a
    // single name token.
    if (JSKeywordSets.PROPERTY_NAMES.containsNullable(tokenType)) {
      parser.expressionParser.advancePropertyName(tokenType)
    }
    else {
      builder.advanceLexer()
    }
  }

  open val functionDeclarationElementType: SyntaxElementType
    get() = JSElementTypes.FUNCTION_DECLARATION

  /**
   * Always produces an attribute-list node, empty if no leading keyword matched, and always
   * returns true.
   */
  open fun parseAttributesList(): Boolean {
    val mark = builder.mark()

    val type = builder.tokenType

    // a leading export/get/set keyword is consumed into the attribute list
    if (type === JSTokenTypes.EXPORT_KEYWORD || type === JSTokenTypes.GET_KEYWORD || type === JSTokenTypes.SET_KEYWORD) {
      builder.advanceLexer()
    }

    mark.done(attributeListElementType)
    return true
  }

  open val attributeListElementType: SyntaxElementType
    get() = JSElementTypes.ATTRIBUTE_LIST

  fun parseES7Decorators() {
    // Consumes every consecutive '@' decorator, each parsed as a left-hand-side expression with
    // the DISALLOW_INDEXER option.
    while (builder.tokenType === JSTokenTypes.AT) {
      val attribute = builder.mark()
      builder.advanceLexer()
      val expressionParser = parser.expressionParser
      expressionParser.parseLeftHandSideExpression(setOf(ExpressionParser.ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER))
      attribute.done(JSElementTypes.ES6_DECORATOR)
    }
  }

  /**
   * Returns whether '@' was present even when decorators are unsupported; in that case nothing is
   * consumed and the '@' stays current.
   */
  fun tryParseES7Decorators(): Boolean {
    val hadAnnotation = builder.tokenType === JSTokenTypes.AT

    if (hadAnnotation && this.hasSupportDecorators()) {
      parseES7Decorators()
    }

    return hadAnnotation
  }

  /**
   * Off in the base parser; subclasses enable it.
   */
  open fun hasSupportDecorators(): Boolean {
    return false
  }

  fun parseParameterList(funExpr: Boolean): JSParseResult {
    // Type parameters come first; if they fail the whole list is unacceptable.
    if (!parser.typeParser.tryParseTypeParameterList()) return JSParseResult.UNACCEPTABLE
    var parameterList: SyntaxTreeBuilder.Marker? = null

    if (builder.tokenType !== JSTokenTypes.LPAR) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lparen"))

      // Declarations still get an empty parameter-list node so the tree keeps its shape.
      if (!funExpr) {
        parameterList = builder.mark()
        parameterList.done(parameterListElementType)
      }

      return JSParseResult.UNACCEPTABLE
    }

    parameterList = builder.mark()
    builder.advanceLexer()
    var hasErrors = false

    var first = true
    // A missing comma ends the loop with an error. With `(a, b,)` and trailing commas disallowed,
    // the ')' after the comma is parsed as a parameter, reports a missing parameter name, and the
    // loop then stops at ')'. At end of input the missing comma also stops the loop.
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (first) first = false
      else {
        if (builder.tokenType !== JSTokenTypes.COMMA) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.comma.or.rparen"))
          hasErrors = true
          break
        }
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.RPAR && allowLastCommaInParameterAndArgumentList()) break
      }

      val parameter = builder.mark()
      parseParameterAttributeList()

      // A rest marker is consumed; stray '.' or '..' tokens are reported once and skipped.
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
        builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.parameter.name"))
        while (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
          builder.advanceLexer()
        }
        hasErrors = true
      }

      hasErrors = hasErrors or !parseSingleParameter(parameter)
    }

    // A missing ')' is not reported here; the list node is closed anyway.
    if (builder.tokenType === JSTokenTypes.RPAR) builder.advanceLexer()
    parameterList.done(parameterListElementType)

    return JSParseResult.acceptable(hasErrors, null)
  }

  /**
   * With no element type in the result the marker is dropped, so any tokens consumed stay with the
   * parent node.
   */
  open fun parseSingleParameter(parameter: SyntaxTreeBuilder.Marker): Boolean {
    val result = doParseSingleParameter()
    val elementType = result.elementType

    if (elementType != null) parameter.done(elementType) else parameter.drop()
    return !result.hasErrors
  }

  /**
   * Three cases: a plain name with optional mark, type and initializer; a destructuring pattern
   * whose element type comes from the expression parser; or an error, where an initializer or type
   * is still consumed for recovery and the result is unacceptable.
   */
  protected open fun doParseSingleParameter(): JSParseResult {
    var hasErrors = false
    val acceptResult: Boolean
    var elementType: SyntaxElementType? = parameterType

    val tokenType = builder.tokenType

    if (isParameterName(false, tokenType)) {
      builder.advanceLexer()
      parseParameterOptionalMark()
      parser.typeParser.tryParseType()

      if (builder.tokenType == JSTokenTypes.EQ) { //param initializer
        builder.advanceLexer()
        if (!parser.expressionParser.parseAssignmentExpression(true)) {
          builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
        }
      }

      acceptResult = true
    }
    else if (this.willParseDestructuringAssignment()) {
      elementType = parser.expressionParser.parseDestructuringElementNoMarker(parameterType, true, true)
      acceptResult = true
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.formal.parameter.name"))
      hasErrors = true
      if (builder.tokenType == JSTokenTypes.EQ) { //param initializer
        builder.advanceLexer()
        parser.expressionParser.parseAssignmentExpression(true)
      }
      else {
        parser.typeParser.tryParseType()
      }

      acceptResult = false
    }

    return if (acceptResult) JSParseResult.acceptable(hasErrors, elementType) else JSParseResult.UNACCEPTABLE
  }

  /**
   * Keyword names are accepted only when the flag is set: doParseSingleParameter passes false,
   * isValidFirstParameterStart passes true.
   */
  protected open fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: SyntaxElementType?): Boolean {
    return tokenType.isIdentifierToken ||
           (allowPropertyNameAsIdentifier && JSKeywordSets.IDENTIFIER_NAMES.containsNullable(tokenType))
  }

  open fun allowLastCommaInParameterAndArgumentList(): Boolean {
    return false
  }

  open val parameterType: SyntaxElementType
    get() = JSElementTypes.FORMAL_PARAMETER

  open fun parseParameterOptionalMark() {
  }

  fun willParseDestructuringAssignment(): Boolean {
    // Destructuring parameters are never parsed in ECMAL4 mode.
    return !this.isECMAL4 && willParseDestructuringAssignment(builder.tokenType)
  }

  protected open fun parseParameterAttributeList() {
    // Parameter decorators are wrapped in an attribute-list node only when supported and an '@' is
    // current.
    if (hasSupportDecorators() && builder.tokenType == JSTokenTypes.AT) {
      val mark = builder.mark()
      tryParseES7Decorators()
      mark.done(this.attributeListElementType)
    }
  }

  fun parseArrowFunction(): Boolean {
    return parseArrowFunctionWithoutModifiers(builder.mark())
  }

  /**
   * A lone identifier followed by an arrow gets a synthesized one-parameter list. Otherwise the
   * detector decides, and a non-arrow rolls the marker back and returns false with the builder
   * unchanged. A missing arrow only adds an error, and the node is still completed with true.
   */
  protected open fun parseArrowFunctionWithoutModifiers(arrowFunction: SyntaxTreeBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    if (firstToken.isIdentifierToken && JSTokenTypes.ARROWS.containsNullable(builder.lookAhead(1))) {
      val parameterList = builder.mark()
      val parameter = builder.mark()
      builder.advanceLexer()
      parameter.done(this.parameterType)
      parameterList.done(this.parameterListElementType)
      parameterList.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
    }
    else {
      if (!JSArrowFunctionDetector.isArrowFunctionExpression(builder, this)) {
        arrowFunction.rollbackTo()
        return false
      }

      parseParameterList(true)
      //parse optional return type before =>
      parser.typeParser.tryParseArrowFunctionReturnType()
    }

    val arrow = builder.tokenType
    if (JSTokenTypes.ARROWS.containsNullable(arrow)) {
      builder.advanceLexer()
      if (builder.tokenType !== JSTokenTypes.LBRACE) {
        parseArrowFunctionExpressionBody()
      }
      else {
        parser.statementParser.parseBlock()
      }
    }
    else {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.eqgt"))
    }

    arrowFunction.done(this.functionExpressionElementType)
    arrowFunction.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())

    return true
  }

  /**
   * If no assignment expression parses, everything it consumed is rolled back and an error reports
   * that a brace was expected.
   */
  private fun parseArrowFunctionExpressionBody() {
    val expressionBody = builder.mark()
    if (parser.expressionParser.parseAssignmentExpression(true)) {
      expressionBody.drop()
    }
    else {
      expressionBody.rollbackTo()
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.lbrace"))
    }
  }

  /**
   * next is treated as the token at offset 1, since the later checks read offset 2, or 3 after
   * async. For next = FUNCTION_KEYWORD and '(' at offset 2 the result is false, as `function (`
   * starts a function expression. For class, a following '{' gives false, and a following
   * identifier gives false for either keyword.
   */
  open fun isValidFirstParameterStart(next: SyntaxElementType?): Boolean {
    var next = next
    if (next === JSTokenTypes.RPAR || next === JSTokenTypes.DOT_DOT_DOT ||
        !this.isECMAL4 && willParseDestructuringAssignment(next)
    ) {
      // empty list, rest parameter or destructuring pattern
      return true
    }
    val isParameterName = isParameterName(true, next)
    if (!isParameterName) return false

    var t = 2
    if (next !== JSTokenTypes.CLASS_KEYWORD && next !== JSTokenTypes.FUNCTION_KEYWORD) {
      if (next !== JSTokenTypes.ASYNC_KEYWORD) return true
      next = builder.lookAhead(t++)
      if (next !== JSTokenTypes.FUNCTION_KEYWORD) return true
    }
    val lookAhead = builder.lookAhead(t)
    if (lookAhead.isIdentifierToken) return false
    if (next === JSTokenTypes.FUNCTION_KEYWORD) {
      return lookAhead !== JSTokenTypes.LPAR && lookAhead !== JSTokenTypes.MULT
    }

    return lookAhead !== JSTokenTypes.LBRACE
  }

  open fun supportsColonTypeCast(): Boolean {
    return false
  }

  open val parameterListElementType: SyntaxElementType
    get() = JSElementTypes.PARAMETER_LIST

  protected open val functionExpressionElementType: SyntaxElementType
    get() = JSElementTypes.FUNCTION_EXPRESSION

  /**
   * Goes through parser.functionParser rather than this. The `or` chain returns true if the
   * parameters parsed without errors or if either the return type or the body call returned true.
   */
  fun parseParameterListAndBody(marker: SyntaxTreeBuilder.Marker, elementType: SyntaxElementType): Boolean {
    var lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors
    lexerAdvanced = lexerAdvanced or parser.typeParser.tryParseFunctionReturnType()
    lexerAdvanced = lexerAdvanced or parser.statementParser.parseFunctionBody()
    marker.done(elementType)
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.defaultRightBinder())
    return lexerAdvanced
  }

  /**
   * EXPRESSION allows anonymous functions, SOURCE_ELEMENT yields declaration nodes, and PROPERTY
   * leaves the function keyword unconsumed.
   */
  enum class Context {
    EXPRESSION,
    SOURCE_ELEMENT,
    PROPERTY,
    ;
  }

  companion object {
    @JvmStatic
    fun willParseDestructuringAssignment(tokenType: SyntaxElementType?): Boolean {
      // A '[' or '{' token starts a destructuring pattern.
      return tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE
    }
  }
}
