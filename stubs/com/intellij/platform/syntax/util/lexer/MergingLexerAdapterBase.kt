// Stands in for the outside syntax library's lexer wrapper that merges runs of the original's tokens into one.
package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer

abstract class MergingLexerAdapterBase(val original: Lexer) : LocatingLexer() {
  /** Called with the original positioned after the first token; advances it over the tokens to merge. */
  abstract fun merge(tokenType: SyntaxElementType, lexer: Lexer): SyntaxElementType

  override fun restart(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    original.start(buffer, startOffset, endOffset, initialState)
  }

  override fun locateToken() {
    locatedState = original.getState()
    start = original.tokenStart
    val first = original.tokenType
    if (first == null) {
      type = null
      end = start
      return
    }
    original.advance()
    type = merge(first, original)
    end = if (original.tokenType == null) bufferEnd else original.tokenStart
  }
}
