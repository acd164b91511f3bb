/*
 * Configures a FleetPsiParser for JavaScript with JSX. Tokens come from JSFlexAdapter in the
 * JS_WITH_JSX dialect, and the whitespace and comment sets come from the JS element and token
 * types. parse hands the builder to a default JSParser with JSX_FILE as the root element type.
 */
package fleet.com.intellij.javascript

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSFileElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.JSParser
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter
import fleet.com.intellij.psi.FleetPsiParser

/**
 * JavaScript with JSX: the JSX lexer and JSParser's default JSX parser, under a JSX_FILE root.
 */
class JsxPsiParser : FleetPsiParser {
  override val language: SyntaxLanguage = JSLanguageDialect.JSXHarmony.syntaxLanguage

  override val whitespaces: SyntaxElementTypeSet = JSElementTypes.WHITE_SPACES

  override val comments: SyntaxElementTypeSet = JSTokenTypes.COMMENTS

  /**
   * Returns a new adapter on every call, so lexers are not shared between parses.
   */
  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX)

  override fun parse(builder: SyntaxTreeBuilder) = JSParser().parse(builder, JSFileElementTypes.JSX_FILE)
}
