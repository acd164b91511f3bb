package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.JSFunctionParser
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

open class TypeScriptFunctionParser(
  parser: TypeScriptParser,
) : ES6FunctionParser<TypeScriptParser>(parser) {

  /**
   * A modifier is taken only when an identifier follows it, so in `(readonly: boolean)` the word
   * stays the parameter name. The list element is closed even when it is empty.
   */
  override fun parseParameterAttributeList() {
    val attrList = builder.mark()
    if (builder.tokenType === JSTokenTypes.AT) {
      tryParseES7Decorators()
    }
    while (FUNCTION_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
      if (!isIdentifierToken(builder.lookAhead(1))) {
        break
      }
      builder.advanceLexer()
    }
    attrList.done(attributeListElementType)
  }

  override fun getParameterType(): IElementType {
    return BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER
  }

  override fun getFunctionExpressionElementType(): IElementType {
    return JSElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION
  }

  override fun getFunctionDeclarationElementType(): IElementType {
    return JSElementTypes.TYPESCRIPT_FUNCTION
  }

  /**
   * A leading '[' gets no modifier list, and false tells the caller nothing was parsed.
   */
  override fun parseAttributesList(): Boolean {
    if (builder.tokenType === JSTokenTypes.LBRACKET) {
      return false
    }
    var marker = builder.mark()
    val modifierList = marker
    var hadAttributes: Boolean = tryParseES7Decorators()
    // After decorators, `export default` or a global module export ends the list, so those
    // keywords are left unconsumed.
    if ((hadAttributes) &&
        (parser.statementParser.isExportDefault() || parser.statementParser.isGlobalModuleExport())
    ) {
      modifierList.done(attributeListElementType)
      return true
    }
    while (JSTokenTypes.MODIFIERS.contains(builder.tokenType) ||
           builder.tokenType === JSTokenTypes.GET_KEYWORD ||
           builder.tokenType === JSTokenTypes.SET_KEYWORD ||
           builder.tokenType === JSTokenTypes.MULT ||
           TypeScriptStatementParser.isConstEnum(builder)
    ) {
      // Functions marked `declare` have no bodies, so method emptiness is forced to ALWAYS.
      if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
        builder.putUserData(JSFunctionParser.methodsEmptinessKey, JSFunctionParser.MethodEmptiness.ALWAYS)
      } else if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
        builder.putUserData(JSFunctionParser.HAD_ASYNC_MODIFIER_KEY, true)
      }

      // A modifier word followed by '(' is a member name, as in `get() {}`, so it is left
      // unconsumed.
      var lookAhead = builder.lookAhead(1)
      if (lookAhead === JSTokenTypes.LPAR) {
        break
      }
      builder.advanceLexer()
      // Decorators between modifiers are parsed only if none came before the modifiers.
      if (builder.tokenType === JSTokenTypes.AT && !hadAttributes) {
        tryParseES7Decorators()
      }
    }

    modifierList.done(attributeListElementType)
    return true
  }

  /**
   * POSSIBLY is set only when no outer value exists, so an enclosing `declare` keeps ALWAYS. The
   * finally block puts the old value back even if parsing throws.
   */
  override fun parseFunctionNoMarker(context: JSFunctionParser.Context, functionMarker: PsiBuilder.Marker): Boolean {
    val prevEmptiness = builder.getUserData(JSFunctionParser.methodsEmptinessKey)
    try {
      if (prevEmptiness == null) {
        builder.putUserData(JSFunctionParser.methodsEmptinessKey, JSFunctionParser.MethodEmptiness.POSSIBLY)
      }

      return super.parseFunctionNoMarker(context, functionMarker)
    }
    finally {
      builder.putUserData(JSFunctionParser.methodsEmptinessKey, prevEmptiness)
    }
  }

  override fun parseParameterOptionalMark() {
    // This is the optional parameter mark, as in `x?: number`.
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }
  }

  override fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: IElementType?): Boolean {
    // `this` is accepted so that explicit this-parameters such as `f(this: Window)` parse.
    if (tokenType === JSTokenTypes.THIS_KEYWORD) {
      return true
    }
    else {
      return super.isParameterName(allowPropertyNameAsIdentifier, tokenType)
    }
  }

  override fun getParameterListElementType(): IElementType {
    return BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST
  }

  override fun isAcceptableLambdaTokenAfterAsync(tokenType: IElementType?): Boolean {
    // `<` is also accepted, for generic async arrows like `async <T>(x: T) => x`.
    return (super.isAcceptableLambdaTokenAfterAsync(tokenType)
            || tokenType === JSTokenTypes.LT)
  }

  companion object {
    @JvmField
    val VISIBILITY_MODIFIERS: TokenSet = TokenSet.andNot(JSTokenTypes.ACCESS_MODIFIERS,
                                                         TokenSet.create(JSTokenTypes.INTERNAL_KEYWORD))
    /**
     * Parameter modifiers are visibility without `internal`, plus readonly and override.
     */
    private val FUNCTION_PARAMETER_MODIFIERS = TokenSet.orSet(VISIBILITY_MODIFIERS,
                                                              TokenSet.create(
                                                                JSTokenTypes.READONLY_KEYWORD,
                                                                JSTokenTypes.OVERRIDE_KEYWORD))
  }
}
