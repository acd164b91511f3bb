/*
 * Function object that builds a _TSLexer from the es6Mode and useJsx flags unchanged.
 */
package fleet.com.intellij.lang.javascript.syntax

import fleet.com.intellij.lang.javascript.syntax.lexing._TSLexer

object TsLexerFactory: (Boolean, Boolean) -> _TSLexer {
    override fun invoke(es6Mode: Boolean, useJsx: Boolean): _TSLexer = _TSLexer(es6Mode, useJsx)
}
