package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType

object JSTagOrGenericUtil {
  private const val CLOSING_TAG_LOOKAHEAD = 20

  enum class ElementType {
    GENERICS,
    TAG_OR_GENERICS
  }

  @Suppress("unused", "UNUSED_PARAMETER")
  @JvmStatic
  fun parseFlowParameterList(state: State, level: Int): Boolean {
    return JSTagOrGenericsFlowHelper.parseFlowParameterList(state)
  }

  class State(pullToken: () -> IElementType?) : GrammarKitRecognizerStateImpl<ElementType>(pullToken)

  fun startsWithDiv(next: IElementType?): Boolean {
    return next === JSTokenTypes.REGEXP_LITERAL || next === JSTokenTypes.DIV
  }

  @Suppress("unused", "UNUSED_PARAMETER")
  @JvmStatic
  fun parseContentAndClosingTag(state: State, level: Int): Boolean {
    var wasLt = false
    // Scans at most 20 tokens; a closing tag further away is reported as not found.
    for (i in 0 until CLOSING_TAG_LOOKAHEAD) {
      val token = state.nextToken

      when {
        token === JSTokenTypes.XML_END_TAG_START -> return true
        token === JSTokenTypes.LT -> wasLt = true
        // "<" followed by "/" (lexed as a division or the start of a regexp) is treated as a
        // closing tag start.
        startsWithDiv(token) -> {
          if (wasLt) return true
        }
        else -> wasLt = false
      }

      state.advanceLexer()
    }

    return false
  }
}
