// Stands in for the outside syntax library's adapter from a FlexLexer to a Lexer.
package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer

open class FlexAdapter(val flex: FlexLexer) : Lexer {
  private var type: SyntaxElementType? = null
  private var start = 0
  private var end = 0
  private var state = 0
  private var bufferEnd = 0
  private var located = false

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    bufferEnd = endOffset
    flex.reset(buffer, startOffset, endOffset, initialState)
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
    state = flex.yystate()
    type = flex.advance()
    if (type == null) {
      start = bufferEnd
      end = bufferEnd
    }
    else {
      start = flex.getTokenStart()
      end = flex.getTokenEnd()
    }
  }
}
