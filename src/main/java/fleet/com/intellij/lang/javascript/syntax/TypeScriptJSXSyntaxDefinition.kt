/*
 * Defines the TSX syntax by reusing JavaScriptSyntaxDefinition for everything except lexing and
 * parsing. The lexer is a JSFlexAdapter set up with the TSX dialect options, and parsing runs a
 * TSParser for the TypeScriptJSX dialect.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter
import fleet.com.intellij.lang.javascript.syntax.typescript.TSParser

object TypeScriptJSXSyntaxDefinition: LanguageSyntaxDefinition by JavaScriptSyntaxDefinition {
  val language: SyntaxLanguage = JSLanguageDialect.TypeScriptJSX.syntaxLanguage

  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.TSX)

  override fun parse(builder: SyntaxTreeBuilder) {
    // A new TSParser is built on every call, so no parser state carries over between files. The
    // root node is typed TSX_FILE, which is how a tree from this definition differs from a plain
    // TypeScript one.
    TSParser(JSLanguageDialect.TypeScriptJSX, JSBlockStatements.TSX).parse(builder, JSFileElementTypes.TSX_FILE)
  }
}
