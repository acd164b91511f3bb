/*
 * Function object that builds a _JSXLexer, passing es6Mode and useJsx straight through.
 */
package fleet.com.intellij.lang.javascript.syntax

import fleet.com.intellij.lang.javascript.syntax.lexing._JSXLexer

object JsWithJsxLexerFactory: (Boolean, Boolean) -> _JSXLexer {
    override fun invoke(es6Mode: Boolean, useJsx: Boolean): _JSXLexer = _JSXLexer(es6Mode, useJsx)
}
