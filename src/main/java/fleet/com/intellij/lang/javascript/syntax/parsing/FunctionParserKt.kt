/*
 * Lets any parser base read and write the function parser's shared methodEmptiness setting as its
 * own property.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

internal var JavaScriptParserBase<*>.methodEmptiness: FunctionParser.MethodEmptiness?
  get() = this.parser.functionParser.methodEmptiness
  set(value: FunctionParser.MethodEmptiness?) {
    this.parser.functionParser.methodEmptiness = value
  }
