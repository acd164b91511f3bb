/*
 * Parses JavaScript function syntax (declarations, function expressions, property methods and
 * arrow functions) into PsiBuilder markers. A caller opens a marker and parses an attribute list
 * of decorators, export, async and get/set. parseFunctionNoMarker then consumes the keyword and
 * optional generator star, the name, the parameter list, the return type and a body whose presence
 * depends on methodsEmptinessKey, and closes the marker. State shared across calls lives in
 * builder user data: HAD_ASYNC_MODIFIER_KEY is written by parseAttributesList and consumed before
 * the function, and the async and generator flags are saved and restored around each function so
 * they do not leak into enclosing code. Arrow functions take a separate path through
 * parseModifiers and saveAndUpdateParsingContext.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.psi.tree.IElementType
import java.util.EnumSet

/**
 * Most members are open, so subclasses can change the element types produced and how names,
 * attributes and parameters are parsed; T gives typed access to the owning parser's sub-parsers.
 */
open class JSFunctionParser<T : JavaScriptParser<*>>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * Read from methodsEmptinessKey. ALWAYS forbids a body: a semicolon is accepted and a brace is
   * reported. POSSIBLY makes the body optional. No stored value means a body is required.
   */
  enum class MethodEmptiness {
    ALWAYS, POSSIBLY
  }

  /**
   * SOURCE_ELEMENT yields a declaration element and the other two yield an expression element.
   * EXPRESSION allows a missing name, and PROPERTY never consumes a function keyword.
   */
  enum class Context {
    EXPRESSION, SOURCE_ELEMENT, PROPERTY
  }

  fun parseFunctionExpression(): Boolean {
    // The marker is opened before the attributes so the attribute list ends up inside the function
    // element.
    val mark = builder.mark()
    parseFunctionExpressionAttributeList();
    return parseFunctionNoMarker(Context.EXPRESSION, mark)
  }

  open fun isFunctionDeclarationStart(): Boolean {
    val tokenType = builder.tokenType
    // && binds tighter than ||, so the lookahead applies only to async: `function` and `async
    // function` match, while `async x` does not.
    return tokenType === JSTokenTypes.FUNCTION_KEYWORD || tokenType === JSTokenTypes.ASYNC_KEYWORD
           && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD
  }

  fun parseFunctionDeclaration() {
    // The previous value is restored in finally, so any value stored while this declaration is
    // parsed does not outlive it, even if parsing throws.
    val prevMethodEmptiness = builder.getUserData(methodsEmptinessKey)
    try {
      val mark = builder.mark()
      parseAttributesList()
      parseFunctionNoMarker(Context.SOURCE_ELEMENT, mark)
    }
    finally {
      builder.putUserData(methodsEmptinessKey, prevMethodEmptiness)
    }
  }
  open fun parseFunctionExpressionAttributeList(){
    parseAttributesList()
  }

  @Deprecated("Use parseFunctionNoMarker(Context, PsiBuilder.Marker) instead")
  fun parseFunctionNoMarker(context: FunctionParser.Context, functionMarker: PsiBuilder.Marker): Boolean {
    // Maps by constant name; valueOf throws if FunctionParser.Context has a constant with no
    // same-named counterpart here.
    return parseFunctionNoMarker(Context.valueOf(context.name), functionMarker)
  }

  /**
   * The body's async state comes only from a modifier that directly preceded this function; once
   * the function is done, whatever isAsyncContext reported before is put back.
   */
  open fun parseFunctionNoMarker(context: Context, functionMarker: PsiBuilder.Marker): Boolean {
    val wasAsync = checkModifierAndSaveAsync()
    val result = doParseFunctionNoMarker(context, functionMarker)
    restoreAsync(wasAsync)
    return result
  }

  private fun checkModifierAndSaveAsync(): Boolean {
    // The flag is read and cleared at once, so an async modifier applies to exactly one function
    // and not to functions nested in its body.
    val hadAsyncModifier = builder.getUserData(HAD_ASYNC_MODIFIER_KEY) == true
    builder.putUserData(HAD_ASYNC_MODIFIER_KEY, null)
    val wasAsync = JSParsingContextUtil.isAsyncContext(builder)
    builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, hadAsyncModifier)
    return wasAsync
  }

  private fun restoreAsync(wasAsync: Boolean?) {
    builder.putUserData(JSParsingContextUtil.ASYNC_METHOD_KEY, wasAsync)
  }

  private fun doParseFunctionNoMarker(context: Context, functionMarker: PsiBuilder.Marker): Boolean {
    var functionKeywordWasOmitted = true
    var parsedWithoutErrors = true
    var isGeneratorContext = false
    // In PROPERTY context the keyword stays unconsumed, so functionKeywordWasOmitted remains true
    // and the token is left for name parsing.
    if (builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD && context !== Context.PROPERTY) {
      builder.advanceLexer()
      functionKeywordWasOmitted = false
      // `function*` marks a generator only when isJSorTS holds; otherwise the star is left for the
      // name parser.
      if (builder.tokenType === JSTokenTypes.MULT && isJSorTS()) {
        builder.advanceLexer()
        isGeneratorContext = true
      }
    }

    // The enclosing generator flag is saved here and restored only after the marker is done, after
    // the whole body has been parsed.
    val wasGenerator = JSParsingContextUtil.isGeneratorContext(builder)
    JSParsingContextUtil.setIsGenerator(isGeneratorContext, builder)

    // A missing name is reported, but parsing continues so the parameters and body still get their
    // elements.
    if (!parseFunctionName(functionKeywordWasOmitted, context)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.function.name"))
      parsedWithoutErrors = false
    }

    // EXPRESSION and PROPERTY count as function expressions, so a missing `(` produces no empty
    // parameter-list element for them.
    parsedWithoutErrors = parsedWithoutErrors and !parseParameterList(context == Context.EXPRESSION || context == Context.PROPERTY).hasErrors

    parser.typeParser.tryParseFunctionReturnType()
    val methodEmptiness = builder.getUserData(methodsEmptinessKey)
    // With no stored emptiness a body is required. An arrow is consumed first only when no
    // function keyword was read, so `m() => ...` is accepted but `function f() => ...` is not.
    if (methodEmptiness == null) {
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.contains(builder.tokenType)) {
        builder.advanceLexer()
      }
      parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
    }
    else if (methodEmptiness === MethodEmptiness.ALWAYS) {
      if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.LBRACE) {
        // A brace is reported and not consumed, leaving the body tokens to the caller. The message
        // depends on whether withinInterfaceKey is set.
        val errorMessage =
          if (builder.getUserData(StatementParser.withinInterfaceKey) == null) JavaScriptParserBundle.message("javascript.ambient.declaration.should.have.no.body")
          else JavaScriptParserBundle.message("interface.function.declaration.should.have.no.body")
        parsedWithoutErrors = false
        builder.error(errorMessage)
      }
    }
    else if (methodEmptiness === MethodEmptiness.POSSIBLY) {
      // With POSSIBLY, an arrow body, a semicolon or a brace body are accepted. Any other token is
      // left untouched without an error.
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.contains(builder.tokenType)) {
        builder.advanceLexer()
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
      else if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.LBRACE) {
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
    }

    // SOURCE_ELEMENT gives the declaration type; EXPRESSION and PROPERTY give the expression type.
    // The edge binders are set after done() and decide how neighbouring tokens attach to the
    // element.
    functionMarker.done(if (context == Context.SOURCE_ELEMENT) functionDeclarationElementType else functionExpressionElementType)
    functionMarker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)

    JSParsingContextUtil.setIsGenerator(wasGenerator, builder)
    return parsedWithoutErrors
  }

  open fun parseFunctionName(functionKeywordWasOmitted: Boolean, context: Context): Boolean {
    // In E4X dialects a get/set prefix is tried first; on true the name has already been consumed.
    if (parser.dialect.hasFeature(JSLanguageFeature.E4X)) {
      if (parseGetSetAndNameAfterFunctionKeyword(context)) return true
    }
    val tokenType = builder.tokenType
    // Keywords from PROPERTY_NAMES count as names only when no function keyword preceded them, as
    // for methods named by a keyword.
    if (isIdentifierToken(tokenType) || (functionKeywordWasOmitted && JSKeywordSets.PROPERTY_NAMES.contains(
        tokenType))) {
      parseFunctionIdentifier()
      return true
    }

    // Without a name, success is reported only in EXPRESSION context, where anonymous functions
    // are valid.
    return context == Context.EXPRESSION
  }

  protected fun parseGetSetAndNameAfterFunctionKeyword(context: Context): Boolean {
     val firstToken = builder.tokenType
    // In non-EXPRESSION context, get/set followed by a property-name keyword is consumed and false
    // is returned so the caller parses the name. In PROPERTY context, get/set followed by any
    // other property-name start is consumed here along with the name.
    if (JSTokenTypes.GET_SET.contains(firstToken) && context != Context.EXPRESSION) {
      val lookAhead = builder.lookAhead(1)
      if (JSKeywordSets.PROPERTY_NAMES.contains(lookAhead)) {
        // parse function name later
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
  open fun parseFunctionIdentifier(){
    val tokenType = builder.tokenType
    // Keyword names go through advancePropertyName so they are treated as names; plain identifiers
    // are simply advanced.
    if (JSKeywordSets.PROPERTY_NAMES.contains(tokenType)) {
      parser.expressionParser.advancePropertyName(tokenType as IElementType)
    } else {
      builder.advanceLexer()
    }
  }

  open val functionDeclarationElementType: IElementType
    get() = JSElementTypes.FUNCTION_DECLARATION

  open fun parseAttributesList(): Boolean {
    // A leading `[` returns false and creates no attribute-list marker, so a function there has no
    // attribute list.
    if (builder.tokenType === JSTokenTypes.LBRACKET) return false

    val modifierList = builder.mark()
    val hadAttributes = tryParseES7Decorators()
    // When decorators are followed by something isExportDefault accepts, the list is closed right
    // away and export default is left to the caller.
    if (hadAttributes && parser.statementParser.isExportDefault()) {
      modifierList.done(attributeListElementType)
      return true
    }

    var hadExport = false
    if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
      hadExport = true
      builder.advanceLexer()
    }

    // Decorators may come before or after export, but they are parsed at most once in each
    // position: `@d export` and `export @d` both work.
    if (!hadAttributes) tryParseES7Decorators()

    if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
      builder.advanceLexer()
      // Read and cleared by checkModifierAndSaveAsync when the function itself starts.
      builder.putUserData(HAD_ASYNC_MODIFIER_KEY, true);
    }

    // For `get foo`, the `get` is consumed as a modifier. After export this never happens.
    if (!hadExport && JSTokenTypes.GET_SET.contains(builder.tokenType) && parser.expressionParser.isPropertyNameStart(
        builder.lookAhead(1))) {
      builder.advanceLexer()
    }
    modifierList.done(attributeListElementType)
    // Returns true even when the marker wraps no tokens.
    return true
  }

  open val attributeListElementType: IElementType
    get() = JSElementTypes.ATTRIBUTE_LIST

  fun parseES7Decorators() {
    // Precondition: the current token is `@`. Each `@expr` becomes its own ES6_DECORATOR element,
    // parsed as a left-hand-side expression with indexing disallowed.
    StatementParser.LOG.assertTrue(builder.tokenType === JSTokenTypes.AT)

    while (builder.tokenType === JSTokenTypes.AT) {
      val attribute = builder.mark()
      builder.advanceLexer()
      val expressionParser = parser.expressionParser
      val set = EnumSet.of<ExpressionParser.ParseLeftHandSideExpressionOptions>(
        ExpressionParser.ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER)
      expressionParser.parseLeftHandSideExpression(set)
      attribute.done(JSElementTypes.ES6_DECORATOR)
    }
  }

  fun tryParseES7Decorators(): Boolean {
    // Returns true whenever the token is `@`, even if hasSupportDecorators is false and nothing
    // was consumed; parseAttributesList then skips its second decorator attempt.
    val hadAnnotation = builder.tokenType === JSTokenTypes.AT
    if (hadAnnotation && hasSupportDecorators()) parseES7Decorators()
    return hadAnnotation
  }

  open fun hasSupportDecorators(): Boolean {
    return true
  }

  fun parseParameterList(funExpr: Boolean): JSParseResult {
    // Type parameters come first; if they fail, UNACCEPTABLE is returned before any parameter-list
    // marker exists.
    if (!parser.typeParser.tryParseTypeParameterList()) {
      return JSParseResult.UNACCEPTABLE
    }

    var parameterList: PsiBuilder.Marker? = null
    if (builder.tokenType !== JSTokenTypes.LPAR) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lparen"))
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
    // The first parameter needs no comma and every later one does. For `(a b)` the loop stops with
    // an error after `a`, and `b` is left for the caller.
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (first) first = false
      else if (builder.tokenType === JSTokenTypes.COMMA) {
        // When trailing commas are disallowed, the comma gets its own marker so that `(a,)` turns
        // that marker into an error element; otherwise it is dropped.
        val comma: PsiBuilder.Marker? = if (allowTrailingCommaInParameterList()) null else builder.mark()
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.RPAR) {
          comma?.error(JavaScriptParserBundle.message("javascript.parser.message.trailing.comma.in.param.list.not.supported"))
          break
        }
        comma?.drop()
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma.or.rparen"))
        hasErrors = true
        break
      }

      val parameter = builder.mark()

      parseParameterAttributeList()

      // `...` marks a rest parameter. Stray `.` or `..` tokens are reported once and then all
      // skipped.
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.parameter.name"))
        while (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
          builder.advanceLexer()
        }
        hasErrors = true
      }

      // The non-short-circuit `or` ensures parseSingleParameter always runs after an earlier
      // error.
      hasErrors = hasErrors or !parseSingleParameter(parameter)
    }

    // A missing `)` is not reported here; the list is still closed and counted as acceptable.
    if (builder.tokenType === JSTokenTypes.RPAR) {
      builder.advanceLexer()
    }

    parameterList.done(parameterListElementType)
    return JSParseResult.acceptable(hasErrors, null)
  }
  protected open fun allowTrailingCommaInParameterList() = true

  /**
   * When the result has no element type, the marker is dropped and its tokens stay directly in the
   * parameter list.
   */
  open fun parseSingleParameter(parameter : PsiBuilder.Marker): Boolean {
    val result = doParseSingleParameter()
    val elementType = result.elementType
    if (elementType != null) {
      parameter.done(elementType)
    } else {
      parameter.drop()
    }
    return !result.hasErrors
  }

  protected open fun doParseSingleParameter(): JSParseResult {
    var hasErrors: Boolean
    var acceptResult: Boolean
    var elementType : IElementType? = parameterType
    val tokenType = builder.tokenType
    // Path one is a name with an optional mark, an optional type and an optional `= default`. A
    // missing default expression is reported, yet hasErrors stays false.
    if (isParameterName(false, tokenType)) {
      builder.advanceLexer()

      parseParameterOptionalMark()
      parser.typeParser.tryParseType()

      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        if (!parser.expressionParser.parseAssignmentExpression(true)) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
      }
      hasErrors = false
      acceptResult = true
    }
    else if (willParseDestructuringAssignment()) {
      // For `{` or `[` the destructuring parser supplies the element type and builds the pattern
      // inside the marker.
      elementType = parser.expressionParser.parseDestructuringElementNoMarker(parameterType, true, true)
      hasErrors = false
      acceptResult = true
    }
    else {
      // On failure, a following default or type is still consumed to resynchronise, and the result
      // is UNACCEPTABLE.
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.formal.parameter.name"))
      hasErrors = true
      if (builder.tokenType === JSTokenTypes.EQ) {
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

  protected open fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: IElementType?): Boolean {
    // doParseSingleParameter passes false and isValidFirstParameterStart passes true, so keywords
    // in IDENTIFIER_NAMES count only in the lookahead check.
    return isIdentifierToken(tokenType) || allowPropertyNameAsIdentifier && JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)
  }

  open val parameterType: IElementType
    get() = JSElementTypes.FORMAL_PARAMETER

  open fun parseParameterOptionalMark() {}

  fun willParseDestructuringAssignment(): Boolean {
    return willParseDestructuringAssignment(builder.tokenType)
  }

  protected open fun parseParameterAttributeList() {
    // Parameter decorators get their own attribute-list element; with no `@`, no element is
    // created.
    if (hasSupportDecorators() && builder.tokenType === JSTokenTypes.AT) {
      val mark = builder.mark()
      tryParseES7Decorators()
      mark.done(attributeListElementType)
      return
    }
  }

  fun parseArrowFunction(): Boolean {
    val marker = builder.mark()
    return parseArrowFunctionWithoutModifiers(marker)
  }

  open fun parseArrowFunctionWithoutModifiers(arrowFunction: PsiBuilder.Marker): Boolean {
    // Only async is recognised. parseModifiers accepts it only when the predicate approves the
    // following token, e.g. `async x =>` or `async (x) =>`.
    val modifiers = parseArrowFunctionAttributeList()
    val savedContext = JSParsingContextUtil.saveAndUpdateParsingContext(modifiers, builder)
    // The context changed by the modifiers is restored afterwards, even when the arrow parse fails
    // and rolls back.
    val result = doParseArrowFunctionWithoutModifiers(arrowFunction)
    JSParsingContextUtil.restoreParsingContext(savedContext, builder)
    return result
  }

  private fun parseArrowFunctionAttributeList(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(ARROW_FUNCTION_MODIFIERS, false) {
      isAcceptableLambdaTokenAfterAsync(it.tokenType)
    };
  }

  protected open fun isAcceptableLambdaTokenAfterAsync(tokenType: IElementType?): Boolean{
    return tokenType === JSTokenTypes.LPAR || parser.isIdentifierName(tokenType)
  }


  protected open fun doParseArrowFunctionWithoutModifiers(arrowFunction: PsiBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    // For `x => x`, parameter and list elements are synthesised around the single identifier.
    if (isIdentifierToken(firstToken) && JSTokenTypes.ARROWS.contains(builder.lookAhead(1))) {
      val parameterList = builder.mark()
      val parameter = builder.mark()
      builder.advanceLexer()
      parameter.done(parameterType)
      parameterList.done(parameterListElementType)
      parameterList.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }
    else if (JSArrowFunctionDetector.isArrowFunctionExpression(builder, this)) {
      parseParameterList(true)
      parser.typeParser.tryParseArrowFunctionReturnType()
    }
    else {
      // When the tokens are not an arrow function, the builder rolls back to the start and false
      // lets the caller try another parse.
      arrowFunction.rollbackTo()
      return false
    }

    val arrow = builder.tokenType
    if (JSTokenTypes.ARROWS.contains(arrow)) {
      builder.advanceLexer()

      if (builder.tokenType !== JSTokenTypes.LBRACE) {
        parseArrowFunctionExpressionBody()
      }
      else {
        parser.statementParser.parseBlock()
      }
    }
    else {
      // A missing arrow is reported, but the function element is still completed and true is
      // returned.
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.eqgt"))
    }

    arrowFunction.done(functionExpressionElementType)
    arrowFunction.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    return true
  }

  protected open fun parseArrowFunctionExpressionBody() {
    val expressionBody = builder.mark()
    // A failed expression body rolls back its partial tokens and is reported as a missing brace.
    if (parser.expressionParser.parseAssignmentExpression(true)) {
      expressionBody.drop()
    }
    else {
      expressionBody.rollbackTo()
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
    }
  }

  open fun isValidFirstParameterStart(next: IElementType?): Boolean {
    var next = next
    // A closing `)`, a rest `...` or a destructuring `{`/`[` always allows an arrow parameter
    // list.
    if (next === JSTokenTypes.RPAR || next === JSTokenTypes.DOT_DOT_DOT || willParseDestructuringAssignment(next)) {
      return true
    }

    val isParameterName = isParameterName(true, next)
    if (!isParameterName) {
      return false
    }

    // Lookahead index 2 inspects the token after `next`, which assumes `next` is at lookahead 1.
    var i = 2
    if (next === JSTokenTypes.CLASS_KEYWORD || next === JSTokenTypes.FUNCTION_KEYWORD) {
      val lookAhead = builder.lookAhead(i)
      // `function f` or `class C` after `(` starts a declaration, so false. `function(` and
      // `function*` also give false, and `class {` gives false.
      if (isIdentifierToken(lookAhead)) return false
      else if (next === JSTokenTypes.FUNCTION_KEYWORD) {
        return lookAhead !== JSTokenTypes.LPAR && lookAhead !== JSTokenTypes.MULT
      }
      else if (next === JSTokenTypes.LPAR) {
        return false
      }
      return lookAhead !== JSTokenTypes.LBRACE
    }
    // After async, the next token is examined: `async function` follows the function rule, and
    // `async (` gives false.
    if (next === JSTokenTypes.ASYNC_KEYWORD) {

      next = builder.lookAhead(i++)
      if (next === JSTokenTypes.FUNCTION_KEYWORD || next === JSTokenTypes.LPAR) {
        val lookAhead = builder.lookAhead(i)
        if (isIdentifierToken(lookAhead)) return false
        else if (next === JSTokenTypes.FUNCTION_KEYWORD) {
          return lookAhead !== JSTokenTypes.LPAR && lookAhead !== JSTokenTypes.MULT
        }
        else if (next === JSTokenTypes.LPAR) {
          return false
        }
        return lookAhead !== JSTokenTypes.LBRACE
      }
    }
    return true
  }

  open fun supportsColonTypeCast() = false

  open val parameterListElementType: IElementType
    get() = JSElementTypes.PARAMETER_LIST

  protected open val functionExpressionElementType: IElementType
    get() = JSElementTypes.FUNCTION_EXPRESSION

  fun parseParameterListAndBody(marker: PsiBuilder.Marker, elementType: IElementType): Boolean {
    // Each step uses non-short-circuit `or`, so all three always run and the result is true if any
    // of them reported success.
    var lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors

    lexerAdvanced = lexerAdvanced or parser.typeParser.tryParseFunctionReturnType()
    lexerAdvanced = lexerAdvanced or parser.statementParser.parseFunctionBody()

    marker.done(elementType)
    marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)

    return lexerAdvanced
  }

  companion object {
    @JvmField
    val methodsEmptinessKey: Key<MethodEmptiness> = Key.create<MethodEmptiness>("methodsEmptinessKey")

    @JvmField
    val HAD_ASYNC_MODIFIER_KEY = Key.create<Boolean>("js.asyncModifier");
    private val ARROW_FUNCTION_MODIFIERS: JSModifiersStructure = JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD, false)

    @JvmStatic
    fun willParseDestructuringAssignment(tokenType: IElementType?): Boolean {
      return tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE
    }
  }
}
