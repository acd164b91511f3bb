/*
 * Defines Flow syntax by delegating to JavaScriptSyntaxDefinition for everything except lexing and
 * parsing. The lexer is built with the Flow dialect options, and parsing runs a FlowJSParser that
 * builds the tree under the Flow file root.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.LanguageSyntaxDefinition
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSParser
import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter

object FlowJSSyntaxDefinition : LanguageSyntaxDefinition by JavaScriptSyntaxDefinition {
  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.FLOW)

  override fun parse(builder: SyntaxTreeBuilder) {
    FlowJSParser(builder).parseJS(JSFileElementTypes.FLOW_FILE)
  }

  /**
   * Declared here and not delegated, so it is reached only through this object.
   */
  val language: SyntaxLanguage = JSLanguageDialect.FlowJS.syntaxLanguage
}
