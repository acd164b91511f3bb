// Stands in for the outside syntax library's interface of generated (JFlex-style) lexers.
package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType

interface FlexLexer {
  fun yybegin(state: Int)

  fun yystate(): Int

  fun getTokenStart(): Int

  fun getTokenEnd(): Int

  /** Returns the next token's type, or null at the end of the range. */
  fun advance(): SyntaxElementType?

  fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int)
}
