// Stands in for the outside syntax library's stock edge binders.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.element.SyntaxTokenTypes

object WhitespacesBinders {
  private val DEFAULT_LEFT_BINDER = WhitespacesAndCommentsBinder { tokens, _, _ -> tokens.size }
  private val DEFAULT_RIGHT_BINDER = WhitespacesAndCommentsBinder { _, _, _ -> 0 }

  /** Leaves the whitespace and comments before a node outside it. */
  fun defaultLeftBinder(): WhitespacesAndCommentsBinder = DEFAULT_LEFT_BINDER

  /** Leaves the whitespace and comments after a node outside it. */
  fun defaultRightBinder(): WhitespacesAndCommentsBinder = DEFAULT_RIGHT_BINDER

  /** Takes into the node the comments of commentTypes that follow it on its last line. */
  fun trailingCommentsBinder(commentTypes: SyntaxElementTypeSet): WhitespacesAndCommentsBinder =
    WhitespacesAndCommentsBinder { tokens, _, getter ->
      var edge = 0
      for (i in tokens.indices) {
        if (tokens[i] in commentTypes) edge = i + 1
        else if (tokens[i] !== SyntaxTokenTypes.WHITE_SPACE || getter.get(i).contains('\n')) break
      }
      edge
    }
}
