/*
 * Enables colon type casts in function parsing for JSX parsers and otherwise keeps the ES6
 * behavior.
 */
package fleet.com.intellij.lang.javascript.syntax.jsx

import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6FunctionParser

open class JSXFunctionParser<T : JSXParser>(parser: T)
  : ES6FunctionParser<T>(parser) {
  override fun supportsColonTypeCast(): Boolean {
    return true
  }
}
