// Stands in for the outside syntax library's lexer: after start, tokenType is null once the range is used up.
package com.intellij.platform.syntax.lexer

import com.intellij.platform.syntax.SyntaxElementType

interface Lexer {
  fun start(buffer: CharSequence, startOffset: Int = 0, endOffset: Int = buffer.length, initialState: Int = 0)

  fun getState(): Int

  val tokenType: SyntaxElementType?

  val tokenStart: Int

  val tokenEnd: Int

  fun advance()
}
