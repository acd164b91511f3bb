/*
 * Defines the plain TypeScript syntax by reusing JavaScriptSyntaxDefinition for everything except
 * lexing and parsing. The lexer is a JSFlexAdapter set up with the TS dialect options, and parsing
 * runs a TSParser for the TypeScript dialect.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter
import fleet.com.intellij.lang.javascript.syntax.typescript.TSParser

object TypeScriptSyntaxDefinition: LanguageSyntaxDefinition by JavaScriptSyntaxDefinition {
  val language: SyntaxLanguage = JSLanguageDialect.TypeScript.syntaxLanguage

  override fun parse(builder: SyntaxTreeBuilder) {
    // A new TSParser is built on every call, and its root is typed TS_FILE, unlike the TSX
    // definition's TSX_FILE.
    TSParser(JSLanguageDialect.TypeScript, JSBlockStatements.TS).parse(builder, JSFileElementTypes.TS_FILE)
  }

  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.TS)
}
