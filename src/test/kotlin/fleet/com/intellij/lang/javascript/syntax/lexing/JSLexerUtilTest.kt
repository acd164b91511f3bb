/*
 * Tests JSLexerUtil.lookAheadOfLt on its own by handing it a flex lexer that yields a fixed list
 * of token types, as if just after a `<`. It then checks which result each generic-like,
 * attribute-like or closing-tag sequence gives.
 */
package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.util.lexer.FlexLexer
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COMMA
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.EQ
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.EXTENDS_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.GT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.IDENTIFIER
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.STRING_LITERAL
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.WHITE_SPACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.XML_END_TAG_START
import fleet.com.intellij.lang.javascript.syntax.lexing.JSLexerUtil.LookAheadOfLtResult
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class JSLexerUtilTest {
  /** A flex lexer over token types made by hand, standing just after a `<`. */
  private class TokenListFlexLexer(private val types: List<SyntaxElementType>) : FlexLexer {
    /**
     * Starts at -1 so the first advance yields the first type; past the list it yields null.
     */
    private var index = -1
    /**
     * State changes, offsets and reset do nothing here, so the result can rest only on the
     * sequence of types.
     */
    override fun yybegin(state: Int) {}
    override fun yystate(): Int = 0
    override fun getTokenStart(): Int = 0
    override fun getTokenEnd(): Int = 0
    override fun advance(): SyntaxElementType? = types.getOrNull(++index)
    override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {}
  }

  /**
   * A new lexer for each call, so every check starts at its first type; the same false argument
   * goes to every case.
   */
  private fun afterLt(vararg types: SyntaxElementType) = JSLexerUtil.lookAheadOfLt(false, TokenListFlexLexer(types.toList()))

  @Test
  fun `what follows a less-than sign tells generics from tags`() {
    assertEquals(LookAheadOfLtResult.OTHER, afterLt(IDENTIFIER, WHITE_SPACE, COMMA, IDENTIFIER, GT))            // <T, U>
    // Even with parentheses after `>`, a plain identifier next gives OTHER; compare the closing
    // tag in the TAG case below.
    assertEquals(LookAheadOfLtResult.OTHER, afterLt(IDENTIFIER, GT, LPAR, RPAR, WHITE_SPACE, IDENTIFIER))     // <T>() x
    assertEquals(LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER, afterLt(IDENTIFIER, EQ, STRING_LITERAL))       // <a="b"
    // <T>()</T> has a closing tag after the parentheses, and <div extends="x"> an attribute named extends
    assertEquals(LookAheadOfLtResult.TAG, afterLt(IDENTIFIER, GT, LPAR, RPAR, XML_END_TAG_START, IDENTIFIER, GT))
    assertEquals(LookAheadOfLtResult.TAG, afterLt(IDENTIFIER, WHITE_SPACE, EXTENDS_KEYWORD, EQ, STRING_LITERAL, GT))
  }
}
