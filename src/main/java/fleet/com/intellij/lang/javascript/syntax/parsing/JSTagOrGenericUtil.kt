/*
 * Lookahead predicates that decide whether the tokens after `<` read as markup or as a Flow type
 * parameter list. Tokens are read through State, which skips whitespace and comments. Both
 * predicates advance that state as they scan, so afterwards the position sits past the inspected
 * tokens.
 */
@file:JvmName("JSTagOrGenericUtil")

package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.util.lexer.FlexLexer
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.lexing.JSLexerUtil

/**
 * Caps the closing-tag scan at 20 inspected tokens, after which the scan gives up and reports
 * false.
 */
private const val CLOSING_TAG_LOOKAHEAD = 20

@Suppress("unused", "UNUSED_PARAMETER")
internal fun parseFlowParameterList(state: State, level: Int): Boolean {
  return JSTagOrGenericsFlowHelper.parseFlowParameterList(state)
}

/**
 * The recognizer's state over a lexer, which it reads past whitespace and comments.
 */
internal class State(lexer: FlexLexer) : GrammarKitRecognizerStateImpl({ JSLexerUtil.skipCommentsAndWhitespaces(lexer) }) {
  fun nextTokenIs(tokenSet: SyntaxElementTypeSet): Boolean = tokenSet.containsNullable(nextToken)
}

internal fun startsWithDiv(next: SyntaxElementType?): Boolean {
  return next === JSTokenTypes.REGEXP_LITERAL || next === JSTokenTypes.DIV
}

@Suppress("unused", "UNUSED_PARAMETER")
internal fun parseContentAndClosingTag(state: State, level: Int): Boolean {
  var wasLt = false
  // For example, `x</` succeeds at XML_END_TAG_START. `<` directly followed by `/` or a
  // regex-looking token also counts as a closing tag, because any other token resets wasLt.
  for (i in 0 until CLOSING_TAG_LOOKAHEAD) {
    val token = state.nextToken

    when {
      token === JSTokenTypes.XML_END_TAG_START -> return true
      token === JSTokenTypes.LT -> wasLt = true
      startsWithDiv(token) -> {
        if (wasLt) return true
      }
      else -> wasLt = false
    }

    state.advanceLexer()
  }

  return false
}
