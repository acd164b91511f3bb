package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter

/**
 * JavaScript with JSX: the lexer and parser that the other dialects' definitions start from.
 */
object JavaScriptSyntaxDefinition : LanguageSyntaxDefinition {
  /**
   * This is the same lexer and root as JsxPsiParser, so plain JavaScript is lexed and parsed as
   * JSX.
   */
  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX)

  override fun parse(builder: SyntaxTreeBuilder) {
    // The root node is always JSX_FILE, whatever the file's extension.
    JSParser().parse(builder, JSFileElementTypes.JSX_FILE)
  }
}
