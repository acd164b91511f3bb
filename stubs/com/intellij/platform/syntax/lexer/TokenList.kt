// Stands in for the outside syntax library's list of lexed tokens.
package com.intellij.platform.syntax.lexer

import com.intellij.platform.syntax.SyntaxElementType

interface TokenList {
  val tokenCount: Int

  fun getTokenType(index: Int): SyntaxElementType?

  fun getTokenStart(index: Int): Int

  fun getTokenEnd(index: Int): Int
}
