/*
 * Wraps the dialect's generated JavaScript lexer and merges runs of string, heredoc, XML tag
 * content and template tokens into single tokens. It also resets the generated lexer on each start
 * and reports a non-zero state where state 0 is not a safe restart point.
 */
package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.util.lexer.FlexAdapter
import com.intellij.platform.syntax.util.lexer.MergingLexerAdapterBase

import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes

class JSFlexAdapter @JvmOverloads constructor(optionHolder: DialectOptionHolder, highlightMode: Boolean = false, jsDocTypesMode: Boolean = false) :
  MergingLexerAdapterBase(FlexAdapter(optionHolder.createLexer(highlightMode, jsDocTypesMode))) {

  /**
   * Throws at construction unless optionHolder.createLexer returns a _JavaScriptLexer.
   */
  private val flex = (original as FlexAdapter).flex as _JavaScriptLexer

  override fun merge(tokenType: SyntaxElementType, lexer: Lexer): SyntaxElementType {
    // A lone part is still reported as STRING_LITERAL, and at most one directly following part is
    // absorbed into it.
    if (tokenType == JSTokenTypes.STRING_LITERAL_PART) {
      if (lexer.tokenType == tokenType) {
        lexer.advance()
      }
      return JSTokenTypes.STRING_LITERAL
    }
    if (tokenType == JSTokenTypes.HEREDOC_BODY
        || tokenType == JSTokenTypes.XML_TAG_CONTENT) {
      while (lexer.tokenType == tokenType) {
        lexer.advance()
      }
    }
    else if (tokenType == JSTokenTypes.STRING_TEMPLATE_PART) {
      while (lexer.tokenType == tokenType) {
        lexer.advance()
      }
    }
    return tokenType
  }

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    super.start(buffer, startOffset, endOffset, initialState)
    flex.clearState()
  }

  override fun getState(): Int {
    val state = super.getState()
    // Keeps incremental relexing from restarting at an offset whose state is 0 only nominally.
    return if (state == 0 && !flex.isRestartableState) flex.nonRestartableInitialState else state
  }

}
