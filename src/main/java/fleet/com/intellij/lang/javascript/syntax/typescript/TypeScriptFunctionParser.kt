/*
 * Parses TypeScript function and parameter headers on top of the ES6 function parser, swapping in
 * TypeScript node types for functions, function expressions, parameters and parameter lists. It
 * widens what the base parser accepts: decorators plus TypeScript modifiers in attribute lists, a
 * `?` mark after a parameter, `this` as a parameter name, and `<` after `async`. methodEmptiness
 * is state shared with the base parser. A `declare` modifier sets it while the attribute list is
 * parsed, and parseFunctionNoMarker puts back the earlier value once the function is done.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser

open class TypeScriptFunctionParser(
  parser: TypeScriptParser,
) : ES6FunctionParser<TypeScriptParser>(parser) {

  /**
   * Always builds one attribute list node for a parameter, even when it holds nothing: leading
   * decorators first, then any run of visibility, readonly or override keywords.
   */
  override fun parseParameterAttributeList() {
    val attrList = builder.mark()
    if (builder.tokenType === JSTokenTypes.AT) {
      tryParseES7Decorators()
    }
    while (FUNCTION_PARAMETER_MODIFIERS.containsNullable(builder.tokenType)) {
      // A modifier is consumed only when an identifier follows it, so in `(readonly x)` readonly
      // becomes a modifier, while in `(readonly)` it stays as the parameter name.
      if (!isIdentifierToken(builder.lookAhead(1))) {
        break
      }
      builder.advanceLexer()
    }
    attrList.done(attributeListElementType)
  }

  override val parameterType: SyntaxElementType
    get() = TypeScriptElementTypes.TYPESCRIPT_PARAMETER

  override val functionExpressionElementType: SyntaxElementType
    get() = JSElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION

  override val functionDeclarationElementType: SyntaxElementType
    get() = JSElementTypes.TYPESCRIPT_FUNCTION

  override fun parseAttributesList(): Boolean {
    // Returns false without placing a marker, leaving a leading `[` untouched and reporting that
    // no attribute list was built.
    if (builder.tokenType === JSTokenTypes.LBRACKET) {
      return false
    }
    val modifierList = builder.mark()
    var hadAttributes: Boolean = tryParseES7Decorators()
    // Decorators directly before `export default` or a global module export close the list here,
    // so those export keywords are not folded into it.
    if ((hadAttributes) &&
        (parser.statementParser.isExportDefault() || parser.statementParser.isGlobalModuleExport())
    ) {
      modifierList.done(attributeListElementType)
      return true
    }
    // Each modifier, get, set, `*` or const-enum token is folded into the same list, one token per
    // pass.
    while (JSTokenTypes.MODIFIERS.containsNullable(builder.tokenType) ||
           builder.tokenType === JSTokenTypes.GET_KEYWORD ||
           builder.tokenType === JSTokenTypes.SET_KEYWORD ||
           builder.tokenType === JSTokenTypes.MULT ||
           TypeScriptStatementParser.isConstEnum(builder)
    ) {
      if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
        methodEmptiness = FunctionParser.MethodEmptiness.ALWAYS
      } else if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
        hadAsyncModifier = true
      }

      var lookAhead = builder.lookAhead(1)
      // A keyword followed by `(` is the member's name rather than a modifier; in `static get()`
      // static is consumed, then get is left to name the method.
      if (lookAhead === JSTokenTypes.LPAR) {
        break
      }
      builder.advanceLexer()
      // Decorators may follow a modifier only if none came before the list's modifiers.
      if (builder.tokenType === JSTokenTypes.AT && !hadAttributes) {
        tryParseES7Decorators()
      }
    }

    modifierList.done(attributeListElementType)
    return true
  }

  /**
   * Defaults methodEmptiness to POSSIBLY when no modifier has set it. The finally block restores
   * the prior value even if parsing throws, so a `declare` on one function does not carry over to
   * a later one.
   */
  override fun parseFunctionNoMarker(context: FunctionParser.Context, functionMarker: SyntaxTreeBuilder.Marker): Boolean {
    val prevEmptiness = methodEmptiness
    try {
      if (prevEmptiness == null) {
        methodEmptiness = FunctionParser.MethodEmptiness.POSSIBLY
      }

      return super.parseFunctionNoMarker(context, functionMarker)
    }
    finally {
      methodEmptiness = prevEmptiness
    }
  }

  override fun parseParameterOptionalMark() {
    // Consumes an optional `?` after a parameter name and does nothing when it is absent.
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }
  }

  override fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: SyntaxElementType?): Boolean {
    // Accepts `this` as a parameter name, as in a TypeScript this-parameter, and defers every
    // other token to the base rule.
    if (tokenType === JSTokenTypes.THIS_KEYWORD) {
      return true
    }
    else {
      return super.isParameterName(allowPropertyNameAsIdentifier, tokenType)
    }
  }

  override val parameterListElementType: SyntaxElementType
    get() = TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST

  /**
   * Also accepts `<` after async, so a generic arrow such as `async <T>(x: T) => x` is treated as
   * a lambda.
   */
  override fun isAcceptableLambdaTokenAfterAsync(tokenType: SyntaxElementType?): Boolean {
    return (super.isAcceptableLambdaTokenAfterAsync(tokenType)
            || tokenType === JSTokenTypes.LT)
  }

  companion object {
    /**
     * Access modifiers other than `internal`; the parameter modifier set below is built from them.
     */
    @JvmField
    val VISIBILITY_MODIFIERS: SyntaxElementTypeSet = JSTokenTypes.ACCESS_MODIFIERS - JSTokenTypes.INTERNAL_KEYWORD
    private val FUNCTION_PARAMETER_MODIFIERS = VISIBILITY_MODIFIERS + syntaxElementTypeSetOf(JSTokenTypes.READONLY_KEYWORD,
                                                                                          JSTokenTypes.OVERRIDE_KEYWORD)
  }
}
