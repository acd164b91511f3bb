/*
 * Holds token lookahead helpers for JavaScript dialects. They are used to decide whether "<" opens
 * a tag or a generic list, to skip trivia, and to step over brace-balanced blocks. Each helper
 * consumes tokens from the lexer or iterator it is given.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericFlowParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericUtil
import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.openapi.progress.ProgressManager
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import java.io.IOException

object JSLexerUtil {
  /**
   * Tokens ignored during word scanning: punctuation, identifiers and all operations except the
   * is, as and in keywords.
   */
  @JvmField
  val SKIP_WORDS_SCAN_SET: TokenSet = TokenSet.orSet(
    TokenSet.create(
      JSTokenTypes.WHITE_SPACE, JSTokenTypes.DOT, JSTokenTypes.SEMICOLON, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE,
      JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.COLON, JSTokenTypes.COLON_COLON,
      JSTokenTypes.ANY_IDENTIFIER,
      JSTokenTypes.LBRACKET,
      JSTokenTypes.RBRACKET, JSTokenTypes.DOT_DOT, JSTokenTypes.DOT_DOT_DOT)
    ,
    TokenSet.andNot(JSTokenTypes.OPERATIONS, TokenSet.create(
      JSTokenTypes.IS_KEYWORD,
      JSTokenTypes.AS_KEYWORD,
      JSTokenTypes.IN_KEYWORD))
  )


  /**
   * Consumes up to two tokens from the lexer. After "<", "T>" or "T," gives true, "T extends"
   * gives true only when not Flow, and "T:" gives true only for Flow.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun canBeGenericArgumentList(lexer: FlexLexer, isFlow: Boolean): Boolean {
    val tokenType1 = skipCommentsAndWhitespaces(lexer)
    if (tokenType1 != JSTokenTypes.IDENTIFIER) return false
    val tokenType2 = skipCommentsAndWhitespaces(lexer)
    return tokenType2 == JSTokenTypes.GT || tokenType2 == JSTokenTypes.COMMA || !isFlow && tokenType2 == JSTokenTypes.EXTENDS_KEYWORD ||
           isFlow && tokenType2 == JSTokenTypes.COLON
  }

  enum class LookAheadOfLtResult { TAG, TAG_OR_GENERIC_PARAMETER, OTHER }

  @JvmStatic
  fun lookAheadOfLt(isFlow: Boolean, lexer: FlexLexer): LookAheadOfLtResult {
    // The state pulls tokens on demand, skipping comments and whitespace as it goes, so the lexer
    // advances as far as the parser reads.
    val state = JSTagOrGenericUtil.State { skipCommentsAndWhitespaces(lexer) }
    if (isFlow) { JSTagOrGenericFlowParser.parse_root_(null, state, 0) }
    else { JSTagOrGenericParser.parse_root_(null, state, 0) }
    val elementType = state.getLastElementType()
    return when (elementType) {
      // If the parser recorded no element, the "<" is treated as a tag.
      null -> LookAheadOfLtResult.TAG
      JSTagOrGenericUtil.ElementType.GENERICS -> LookAheadOfLtResult.OTHER
      JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS -> LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER
    }
  }


  @JvmStatic
  @Throws(IOException::class)
  fun skipCommentsAndWhitespaces(lexer: FlexLexer): IElementType? {
    // A state of -1 yields null without advancing the lexer.
    if (lexer.yystate() == -1) return null
    var tt: IElementType?
    tt = lexer.advance()
    while (JSElementTypes.COMMENTS_AND_WHITESPACES.contains(tt)) {
      tt = lexer.advance()
    }
    return tt
  }

  /**
   * Iterator must point before "{"
   * @return true if valid
   */
  @JvmStatic
  fun advanceBlockStatement(tokenIterator: Iterator<IElementType>): Boolean {
    var tokenType = tokenIterator.next()
    if (tokenType !== JSTokenTypes.LBRACE) return false

    // Counts nesting: "{ { } }" moves balance 1, 2, 1, 0 and returns true. If tokens run out
    // first, the result is false.
    var iterationCount = 0
    var balance = 1
    while (balance > 0) {
      // Checks for cancellation on the first token and then on every 1000th, so long blocks can be
      // interrupted.
      if (iterationCount++ % 1000 == 0) ProgressManager.checkCanceled()
      if (!tokenIterator.hasNext()) return false
      tokenType = tokenIterator.next()
      if (tokenType === JSTokenTypes.LBRACE) {
        balance++
      }
      else if (tokenType === JSTokenTypes.RBRACE) {
        balance--
      }
    }
    return true
  }
}
