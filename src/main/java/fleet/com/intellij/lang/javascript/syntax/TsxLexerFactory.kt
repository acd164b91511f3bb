/*
 * Function object that builds a _TSXLexer from the es6Mode and useJsx flags unchanged.
 */
package fleet.com.intellij.lang.javascript.syntax

import fleet.com.intellij.lang.javascript.syntax.lexing._TSXLexer

object TsxLexerFactory: (Boolean, Boolean) -> _TSXLexer {
    override fun invoke(es6Mode: Boolean, useJsx: Boolean): _TSXLexer = _TSXLexer(es6Mode, useJsx)
}
