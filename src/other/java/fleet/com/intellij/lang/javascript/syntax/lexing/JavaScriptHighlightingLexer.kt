/*
 * Highlighting lexer layered over JSFlexAdapter in highlight mode.
 */
package fleet.com.intellij.lang.javascript.syntax.lexing

import com.intellij.platform.syntax.util.lexer.LayeredLexer

import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder

class JavaScriptHighlightingLexer(optionHolder: DialectOptionHolder) : LayeredLexer(JSFlexAdapter(optionHolder, true)) {
  companion object {
    @JvmStatic
    private val ESCAPES: String =
      buildString {
        for (c in '\u0001' until '\u00FF') {
          if (c != 'x' && c != 'u'
              && !c.isDigit()
              && c != '\n'
              && c != '\r'
          ) {
            append(c)
          }
        }
      }
  }
}
