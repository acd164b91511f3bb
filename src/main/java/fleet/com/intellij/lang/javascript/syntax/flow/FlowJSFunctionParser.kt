/*
 * Adapts the JSX function parser to Flow. It accepts a `?` after parameter names, `this` as a
 * parameter name, `<` after `async` in lambdas, and `declare` prefixes, and it builds Flow
 * function and TypeScript parameter-list nodes. A `declare` prefix sets the function parser's
 * methodEmptiness to ALWAYS. parseSingleParameter reads that flag, together with the type parser's
 * forced-type mode, to decide whether a parameter may be written as a bare type.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.jsx.JSXFunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptElementTypes

class FlowJSFunctionParser(parser: FlowJSParser) : JSXFunctionParser<FlowJSParser>(parser) {
  override fun parseParameterOptionalMark() {
    // The `?` is consumed without producing a node of its own.
    if (builder.tokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()
    }
  }

  override fun parseAttributesList(): Boolean {
    // Accepts `declare`, then `async` only when `function` follows it, then an optional `export`,
    // all wrapped in one attribute-list node.
    if (builder.tokenType == JSTokenTypes.DECLARE_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()

      if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
        builder.advanceLexer()
        hadAsyncModifier = true
      }

      if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
        builder.advanceLexer()
      }
      marker.done(attributeListElementType)

      // parseSingleParameter checks this flag to switch to type-first parameter parsing.
      parser.functionParser.methodEmptiness = FunctionParser.MethodEmptiness.ALWAYS
      return true
    }

    return super.parseAttributesList()
  }

  override fun parseSingleParameter(parameter: SyntaxTreeBuilder.Marker): Boolean {

    // Outside declared functions and forced-type mode, parameters use the inherited rules.
    if (parser.functionParser.methodEmptiness !== FunctionParser.MethodEmptiness.ALWAYS && parser.typeParser.isForcedType != true) return super.parseSingleParameter(parameter)

    val isTypeRequired = parser.typeParser.isForcedType == true || parser.functionParser.methodEmptiness === FunctionParser.MethodEmptiness.ALWAYS
    // The parameter is parsed as a bare type when the token cannot be a parameter name or is not
    // followed by `:` or `?`. For example, `(string, number)` yields two types, while `(x:
    // string)` and `(x?: T)` take the named path.
    if (isTypeRequired && (
      !isParameterName(true, builder.tokenType)
      ||
      builder.lookAhead(1) !== JSTokenTypes.COLON && builder.lookAhead(1) !== JSTokenTypes.QUEST)
    ) {
      if (parser.typeParser.parseType()) {
        parameter.done(parameterType)
        return true
      }
    }
    else {
      // A named parameter counts only if the parse produced an element type and marked it
      // acceptable.
      val result = doParseSingleParameter()
      val parameterElementType = result.elementType
      if (parameterElementType != null && result.isAcceptable) {
        parameter.done(parameterElementType)
        return true
      }
    }

    // Both failed branches end here: an error is reported and the marker is dropped, so no
    // parameter node remains.
    builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.formal.parameter.name"))
    parameter.drop()
    return false
  }

  override fun isFunctionDeclarationStart(): Boolean {
    // `&&` binds tighter than `||`, so `declare async` starts a declaration, and otherwise the
    // inherited check decides.
    return builder.tokenType == JSTokenTypes.DECLARE_KEYWORD && builder.lookAhead(1) === JSTokenTypes.ASYNC_KEYWORD ||
           super.isFunctionDeclarationStart()
  }

  override fun isValidFirstParameterStart(next: SyntaxElementType?): Boolean {
    return true
  }

  protected override fun isAcceptableLambdaTokenAfterAsync(tokenType: SyntaxElementType?): Boolean {
    // Allows a generic async arrow such as `async <T>(x) => x`.
    return super.isAcceptableLambdaTokenAfterAsync(tokenType) || tokenType == JSTokenTypes.LT
  }

  override val functionDeclarationElementType: SyntaxElementType
    get() = FlowJSElementTypes.FLOW_JS_FUNCTION

  protected override val functionExpressionElementType: SyntaxElementType
    get() = FlowJSElementTypes.FLOW_JS_FUNCTION_EXPRESSION

  override fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: SyntaxElementType?): Boolean {
    // Admits `this` as a parameter name, as in `function f(this: Foo)`.
    return super.isParameterName(allowPropertyNameAsIdentifier, tokenType) || tokenType == JSTokenTypes.THIS_KEYWORD
  }

  override val parameterListElementType: SyntaxElementType = TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST

}
