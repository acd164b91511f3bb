/*
 * Serves as the entry parser for the Flow dialect: a JSX parser set to the FlowJS dialect with
 * Flow block statements. It wires in Flow expression, statement, function and type parsers, each
 * built with this parser so they can reach one another through it. The tree depth limit defaults
 * to the shared JavaScript value.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6FunctionParser
import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6StatementParser
import fleet.com.intellij.lang.javascript.syntax.jsx.JSXParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

class FlowJSParser(
  builder: SyntaxTreeBuilder,
  maxTreeDepth: Int = JavaScriptParser.DEFAULT_MAX_TREE_DEPTH,
) : JSXParser(JSLanguageDialect.FlowJS, builder, maxTreeDepth) {


  override val blockStatements: JSBlockStatements = JSBlockStatements.FLOW

  override val expressionParser: ES6ExpressionParser<*> = FlowJSExpressionParser(this)

  override val statementParser: ES6StatementParser<*> = FlowJSStatementParser(this)

  override val functionParser: ES6FunctionParser<*> = FlowJSFunctionParser(this)

  /**
   * The property is declared with the Flow type, so sub-parsers can use Flow-only members such as
   * isForcedType.
   */
  override val typeParser: FlowJSTypeParser<*> = FlowJSTypeParser(this)
}
