// Stands in for the outside syntax library's edge binder: decides which whitespace and comments at a node's edge go inside it.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.SyntaxElementType

fun interface WhitespacesAndCommentsBinder {
  /**
   * tokens are the whitespace and comment tokens at the edge, in text order. Returns the index in tokens where the
   * edge goes: tokens before it lie before the edge, the rest after it.
   */
  fun getEdgePosition(tokens: List<SyntaxElementType>, atStreamEdge: Boolean, getter: TokenTextGetter): Int

  fun interface TokenTextGetter {
    fun get(i: Int): CharSequence
  }
}
