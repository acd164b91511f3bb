/*
 * Lookahead helpers for deciding how the JavaScript lexer treats '<' and braces, working on a
 * FlexLexer or a token iterator. canBeGenericArgumentList and skipCommentsAndWhitespaces consume
 * tokens from the lexer as they look ahead. lookAheadOfLt hands the lexer to generated
 * tag-or-generic parsers and maps the last element they built to a three-way result.
 */
package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.util.lexer.FlexLexer

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes.COMMENTS_AND_WHITESPACES
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ANY_IDENTIFIER
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.AS_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COLON_COLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COMMA
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DOT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DOT_DOT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DOT_DOT_DOT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.EXTENDS_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.GT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.IDENTIFIER
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.IN_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.IS_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACKET
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RBRACKET
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.SEMICOLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.WHITE_SPACE
import fleet.com.intellij.lang.javascript.syntax.parsing.ElementType.GENERICS
import fleet.com.intellij.lang.javascript.syntax.parsing.ElementType.TAG_OR_GENERICS
import fleet.com.intellij.lang.javascript.syntax.parsing.JSTagOrGenericFlowParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JSTagOrGenericParser
import fleet.com.intellij.lang.javascript.syntax.parsing.State


object JSLexerUtil {

  /**
   * Whitespace, dots, separators, brackets, any identifier, and every operator token except the
   * keyword operators is, as and in.
   */
  @JvmField
  val SKIP_WORDS_SCAN_SET: SyntaxElementTypeSet = flattenSyntaxElementTypeSets(
    syntaxElementTypeSetOf(WHITE_SPACE,
                           DOT,
                           SEMICOLON,
                           LBRACE,
                           RBRACE,
                           LPAR,
                           RPAR,
                           COLON,
                           COLON_COLON,
                           ANY_IDENTIFIER,
                           LBRACKET,
                           RBRACKET,
                           DOT_DOT,
                           DOT_DOT_DOT),
    JSTokenTypes.OPERATIONS - syntaxElementTypeSetOf(IS_KEYWORD, AS_KEYWORD, IN_KEYWORD)
  )

  /**
   * Called after '<': true when the next two significant tokens are an identifier and then '>',
   * ',', 'extends' (non-Flow) or ':' (Flow). For example 'T>' and 'T extends U' match outside
   * Flow, 'T: U' matches only in Flow, and '1>' never matches.
   */
  @JvmStatic
  fun canBeGenericArgumentList(lexer: FlexLexer, isFlow: Boolean): Boolean {
    var next = skipCommentsAndWhitespaces(lexer)
    if (next !== IDENTIFIER) return false
    next = skipCommentsAndWhitespaces(lexer)
    return (next === GT || next === COMMA || (!isFlow && next === EXTENDS_KEYWORD) ||
            (isFlow && next === COLON))
  }

  @JvmStatic
  fun lookAheadOfLt(isFlow: Boolean, lexer: FlexLexer) = run {
    // The parser reads tokens through this State; isFlow picks which parser runs, and only the
    // type of the last element it completes is used.
    val state = State(lexer)
    if (isFlow) JSTagOrGenericFlowParser.parse_root_(state, 0)
    else JSTagOrGenericParser.parse_root_(state, 0)
    val lastElementType = state.lastElementType
    when {
      // GENERICS maps to OTHER, TAG_OR_GENERICS to TAG_OR_GENERIC_PARAMETER, and anything else,
      // including no element, to TAG.
      lastElementType === GENERICS -> LookAheadOfLtResult.OTHER
      lastElementType === TAG_OR_GENERICS -> LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER
      else -> LookAheadOfLtResult.TAG
    }
  }

  @JvmStatic
  fun skipCommentsAndWhitespaces(lexer: FlexLexer): SyntaxElementType? = when {
    // A state of -1 yields null without advancing the lexer.
    lexer.yystate() == -1 -> null
    else -> {
      var tokenType: SyntaxElementType?
      do {
        // Advances at least once, so the token current on entry is never the one returned.
        tokenType = lexer.advance()
      }
      while (COMMENTS_AND_WHITESPACES.contains(tokenType))
      tokenType
    }
  }

  /**
   * Consumes a brace-balanced block from the iterator. The first token is taken even when it is
   * not '{', in which case false is returned. For '{ { } }' the balance goes 1, 2, 1, 0 and the
   * result is true; if the tokens run out first, the result is false.
   */
  @JvmStatic
  fun advanceBlockStatement(tokenIterator: Iterator<SyntaxElementType?>): Boolean {
    var tokenType: SyntaxElementType?
    //start block
    tokenType = tokenIterator.next()
    if (tokenType !== LBRACE) {
      return false
    }
    var balance = 1
    while (balance > 0) {
      if (!tokenIterator.hasNext()) return false
      tokenType = tokenIterator.next()
      if (tokenType === LBRACE) balance++
      else if (tokenType === RBRACE) balance--
    }
    return true
  }

  /**
   * Outcome of lookAheadOfLt for the text after '<'.
   */
  enum class LookAheadOfLtResult {
    TAG,
    TAG_OR_GENERIC_PARAMETER,
    OTHER,
  }

}
