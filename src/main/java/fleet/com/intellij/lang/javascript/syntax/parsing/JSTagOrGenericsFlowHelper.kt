/*
 * Scans the tokens after a `<` to judge whether they could be a Flow type parameter list,
 * returning false only when the tokens rule one out. The public check and the private helpers all
 * advance the same State. So the scan leaves the position wherever it stopped.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes

/**
 * Helper class for [JSTagOrGenericUtil].
 */
internal object JSTagOrGenericsFlowHelper {
  @JvmStatic
  // Note: returns false if there is definitely no type parameter list following.
  fun parseFlowParameterList(state: State): Boolean {
    var next = state.nextToken
    var balance = 1
    var wasIdentifier = false
    // `[` is always accepted. `{` is rejected only when its matching `}` is followed by `)` and
    // then a token that is not an arrow.
    if (next === JSTokenTypes.LBRACE || next === JSTokenTypes.LBRACKET) {
      if (next === JSTokenTypes.LBRACKET) return true
      return isFlowGenericObjectDestructuringLambda(state)
    }
    else if (next === JSTokenTypes.IDENTIFIER) {
      wasIdentifier = true
      next = skipCommentsAndWhitespaces(state)
      if (next === JSTokenTypes.QUEST) next = skipCommentsAndWhitespaces(state)
    }

    // After `T` or `T?`, a `:` or `,` marks a bound or a sibling parameter. Without a leading
    // identifier these tokens rule the list out.
    if (next === JSTokenTypes.COLON || next === JSTokenTypes.COMMA) return wasIdentifier
    if (next === JSTokenTypes.LPAR) return true

    var isLt = next === JSTokenTypes.LT
    next = skipCommentsAndWhitespaces(state)
    if (isLt && startsWithDiv(next)) return false
    if (next !== JSTokenTypes.LT) {
      // Starts at balance 1 and ends at the first `)` that the scan itself has not matched, or at
      // end of input. Any `<` followed directly by a divide-like token reads as a closing tag and
      // rejects.
      while (balance > 0 && next != null) {
        if (next === JSTokenTypes.LPAR) ++balance
        if (next === JSTokenTypes.RPAR) --balance

        isLt = next === JSTokenTypes.LT
        next = skipCommentsAndWhitespaces(state)

        if (isLt && startsWithDiv(next)) return false
      }
    }
    else {
      // A second `<` in a row is judged by checkFlowToken on the token after it.
      next = skipCommentsAndWhitespaces(state)

      return checkFlowToken(state, next)
    }

    if (next === JSTokenTypes.LT) {
      next = skipCommentsAndWhitespaces(state)
      return checkFlowToken(state, next)
    }

    return true
  }

  /**
   * Counts braces from the `{` already seen. An object left unclosed at end of input is accepted.
   */
  private fun isFlowGenericObjectDestructuringLambda(state: State): Boolean {
    var next = skipCommentsAndWhitespaces(state)
    var balance = 1
    while (next != null) {
      if (next === JSTokenTypes.LBRACE) ++balance
      if (next === JSTokenTypes.RBRACE) {
        --balance
        if (balance <= 0) break
      }
      next = skipCommentsAndWhitespaces(state)
    }

    if (balance != 0) return true

    next = skipCommentsAndWhitespaces(state)
    if (next !== JSTokenTypes.RPAR) return true // can not be flow generic lambda
    next = skipCommentsAndWhitespaces(state)
    return JSTokenTypes.ARROWS.containsNullable(next) // lambda
  }

  /**
   * Rejects an identifier followed by `,`, `extends` or `>`, and also rejects a regular-expression
   * literal. Every other token is accepted.
   */
  private fun checkFlowToken(state: State, next: SyntaxElementType?): Boolean {
    var next = next
    if (next === JSTokenTypes.IDENTIFIER) {
      next = skipCommentsAndWhitespaces(state)
      return next !== JSTokenTypes.COMMA && next !== JSTokenTypes.EXTENDS_KEYWORD && next !== JSTokenTypes.GT
    }
    else if (next === JSTokenTypes.REGEXP_LITERAL) return false

    return true
  }

  /**
   * Advances one token. Because State already skips whitespace and comments, the returned token is
   * the next significant one, or null at end of input.
   */
  private fun skipCommentsAndWhitespaces(state: State): SyntaxElementType? {
    state.advanceLexer()
    return state.nextToken
  }
}
