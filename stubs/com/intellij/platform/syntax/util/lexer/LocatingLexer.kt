// Part of the stand-in for the outside syntax library: the shared cursor of its lexer adapters, which locate the current token lazily, once per advance.
package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer

abstract class LocatingLexer : Lexer {
  protected var type: SyntaxElementType? = null
  protected var start = 0
  protected var end = 0
  protected var locatedState = 0
  protected var bufferEnd = 0
  private var located = false

  /** Starts the underlying lexer over the buffer. */
  protected abstract fun restart(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int)

  /** Sets type, start, end and state of the next token. */
  protected abstract fun locateToken()

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    bufferEnd = endOffset
    restart(buffer, startOffset, endOffset, initialState)
    located = false
  }

  override fun getState(): Int {
    locate()
    return locatedState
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
    locateToken()
  }
}
