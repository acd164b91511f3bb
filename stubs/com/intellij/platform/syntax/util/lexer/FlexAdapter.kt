// Stands in for the outside syntax library's adapter from a FlexLexer to a Lexer.
package com.intellij.platform.syntax.util.lexer


open class FlexAdapter(val flex: FlexLexer) : LocatingLexer() {
  override fun restart(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    flex.reset(buffer, startOffset, endOffset, initialState)
  }

  override fun locateToken() {
    locatedState = flex.yystate()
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
