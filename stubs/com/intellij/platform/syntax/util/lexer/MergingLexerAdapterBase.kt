// Stands in for the outside syntax library's lexer wrapper that merges runs of the original's tokens into one.
package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer

abstract class MergingLexerAdapterBase(val original: Lexer) : Lexer {
  private var type: SyntaxElementType? = null
  private var start = 0
  private var end = 0
  private var state = 0
  private var bufferEnd = 0
  private var located = false

  /** Called with the original positioned after the first token; advances it over the tokens to merge. */
  abstract fun merge(tokenType: SyntaxElementType, lexer: Lexer): SyntaxElementType

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    bufferEnd = endOffset
    original.start(buffer, startOffset, endOffset, initialState)
    located = false
  }

  override fun getState(): Int {
    locate()
    return state
  }

  override val tokenType: SyntaxElementType?
    get() {
      locate()
      return type
    }

  override val tokenStart: Int
    get() {
      locate()
      return start
    }

  override val tokenEnd: Int
    get() {
      locate()
      return end
    }

  override fun advance() {
    locate()
    located = false
  }

  private fun locate() {
    if (located) return
    located = true
    state = original.getState()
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
