/*
 * Function object that builds an _OTHERLexer, passing es6Mode and useJsx straight to its
 * constructor.
 */
package fleet.com.intellij.lang.javascript.syntax

import fleet.com.intellij.lang.javascript.syntax.lexing._OTHERLexer

object OtherLexerFactory: (Boolean, Boolean) -> _OTHERLexer {
    override fun invoke(es6Mode: Boolean, useJsx: Boolean): _OTHERLexer = _OTHERLexer(es6Mode, useJsx)
}
