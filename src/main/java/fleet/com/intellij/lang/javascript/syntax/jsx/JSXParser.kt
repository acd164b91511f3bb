/*
 * Configures an ES6 parser for JSX by swapping in JSX block statements and JSX-specific expression
 * and function sub-parsers.
 */
package fleet.com.intellij.lang.javascript.syntax.jsx

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6FunctionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

open class JSXParser(
  dialect: JSLanguageDialect,
  builder: SyntaxTreeBuilder,
  maxTreeDepth: Int = JavaScriptParser.DEFAULT_MAX_TREE_DEPTH
) : ES6Parser(dialect, builder, maxTreeDepth) {

  override val blockStatements: JSBlockStatements = JSBlockStatements.JSX

  /**
   * Both sub-parsers are created lazily on first access and are given this parser, so their
   * parsing calls go back through the JSX configuration.
   */
  override val expressionParser: ES6ExpressionParser<*> by lazy { JSXExpressionParser(this) }

  override val functionParser: ES6FunctionParser<*> by lazy { JSXFunctionParser(this) }
}
