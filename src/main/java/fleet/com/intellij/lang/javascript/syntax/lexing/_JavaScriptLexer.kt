package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.util.lexer.FlexLexer

/**
 * These are the state hooks that JSFlexAdapter reaches by casting the wrapped flex lexer to this
 * type.
 */
interface _JavaScriptLexer : FlexLexer {
  fun clearState()
  val isRestartableState: Boolean
  val nonRestartableInitialState: Int
}
