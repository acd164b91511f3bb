/*
 * Supplies the three pieces that turn TypeScript source into a syntax tree: a lexer set up with
 * the TS dialect options, the root node type, and a parse step.
 */
package fleet.com.intellij.lang.javascript.dialects

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSFileElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter
import fleet.com.intellij.lang.javascript.syntax.typescript.TSParser

open class TypeScriptParserDefinition {
  open fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.TS)
  open val fileNodeType: SyntaxElementType = JSFileElementTypes.TS_FILE
  /**
   * Passes fileNodeType as the root, so a subclass that overrides that property changes the root
   * type of every parse.
   */
  open fun parse(builder: SyntaxTreeBuilder) = TSParser(JSLanguageDialect.TypeScript, JSBlockStatements.TS).parse(builder, fileNodeType)
}
