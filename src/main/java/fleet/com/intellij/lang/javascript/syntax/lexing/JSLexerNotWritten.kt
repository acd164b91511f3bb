package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.SyntaxElementType

/**
 * Base of the eight dialect lexers until the JavaScript lexer is written: every call fails.
 */
abstract class JSLexerNotWritten : _JavaScriptLexer {
  private fun missing(): Nothing = throw UnsupportedOperationException("The JavaScript lexer is not written yet")

  override fun clearState() = missing()
  override val isRestartableState: Boolean get() = missing()
  override val nonRestartableInitialState: Int get() = missing()
  override fun yybegin(state: Int) = missing()
  override fun yystate(): Int = missing()
  override fun getTokenStart(): Int = missing()
  override fun getTokenEnd(): Int = missing()
  override fun advance(): SyntaxElementType? = missing()
  override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) = missing()
}
