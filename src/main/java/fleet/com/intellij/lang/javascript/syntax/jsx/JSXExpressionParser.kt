/*
 * Extends ES6 expression parsing so that a parenthesized expression may carry a Flow type
 * annotation, which produces a type-cast node instead of a plain parenthesized one.
 */
package fleet.com.intellij.lang.javascript.syntax.jsx

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSElementTypes
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParserBase

open class JSXExpressionParser<T : JSXParser>(parser: T) : ES6ExpressionParser<T>(parser) {
  override fun parseParenthesizedExpression() {
    // The marker opens before the left parenthesis, so the finished node spans both parentheses.
    val expr = builder.mark()
    builder.advanceLexer()
    // A missing expression only records an error, and parsing still goes on to the cast check and
    // the closing parenthesis.
    if (!parseExpressionOptional(true)) {
      builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.expression"))
    }
    var elementType: SyntaxElementType = JSElementTypes.PARENTHESIZED_EXPRESSION
    if (builder.tokenType === JSTokenTypes.COLON) { // flow type cast: (expression: Type)
      builder.advanceLexer()
      (parser as ES6Parser).typeParser.parseType()
      elementType = FlowJSElementTypes.TYPE_CAST
    }

    // Checked after the optional cast, so the right parenthesis closes either node kind.
    JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(elementType)
  }
}
