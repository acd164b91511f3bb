// Stands in for the outside syntax library's parser helpers.
package com.intellij.platform.syntax.util.parser

import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.TokenList

object SyntaxBuilderUtil {
  /** True when the tokens open with lbrace and every brace closes, the last closing one ending the list. */
  fun hasProperBraceBalance(tokenList: TokenList, lbrace: SyntaxElementType, rbrace: SyntaxElementType,
                            cancellationProvider: CancellationProvider?): Boolean {
    if (tokenList.tokenCount == 0 || tokenList.getTokenType(0) !== lbrace) return false
    var balance = 0
    for (i in 0 until tokenList.tokenCount) {
      cancellationProvider?.checkCancelled()
      val type = tokenList.getTokenType(i)
      if (type === lbrace) balance++
      else if (type === rbrace) balance--
      if (balance == 0 && i != tokenList.tokenCount - 1) return false
    }
    return balance == 0
  }
}
