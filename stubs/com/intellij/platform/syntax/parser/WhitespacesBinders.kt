// Stands in for the outside syntax library's stock edge binders.
package com.intellij.platform.syntax.parser

object WhitespacesBinders {
  private val DEFAULT_LEFT_BINDER = WhitespacesAndCommentsBinder { tokens, _, _ -> tokens.size }
  private val DEFAULT_RIGHT_BINDER = WhitespacesAndCommentsBinder { _, _, _ -> 0 }

  /** Leaves the whitespace and comments before a node outside it. */
  fun defaultLeftBinder(): WhitespacesAndCommentsBinder = DEFAULT_LEFT_BINDER

  /** Leaves the whitespace and comments after a node outside it. */
  fun defaultRightBinder(): WhitespacesAndCommentsBinder = DEFAULT_RIGHT_BINDER
}
