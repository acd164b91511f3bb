package fleet.com.intellij.javascript

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSFileElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSLanguageDialect
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.lexing.JSFlexAdapter
import fleet.com.intellij.lang.javascript.syntax.typescript.TSParser
import fleet.com.intellij.psi.FleetPsiParser

/**
 * TypeScript: the TypeScript lexer and parser, under a TS_FILE root. The parser is not told the
 * file name, so .tsx files are read as .ts too: their JSX gives local errors (the TSX lexer on a
 * .ts file would read an `<T>x` assertion as a tag and lose the rest of the file).
 */
class TxPsiParser : FleetPsiParser {
  /**
   * The dialect, the lexer options, the parser's block statements and the root all name plain
   * TypeScript, not TSX.
   */
  override val language: SyntaxLanguage = JSLanguageDialect.TypeScript.syntaxLanguage

  override val whitespaces: SyntaxElementTypeSet = JSElementTypes.WHITE_SPACES

  override val comments: SyntaxElementTypeSet = JSTokenTypes.COMMENTS

  /**
   * The TS lexer, not the TSX one, so an `<T>x` assertion is read as a cast, as the class comment
   * says.
   */
  override fun createLexer(): Lexer = JSFlexAdapter(DialectOptionHolder.TS)

  /**
   * A new parser is made for each parse; its dialect and block statements must match the TS lexer
   * above.
   */
  override fun parse(builder: SyntaxTreeBuilder) =
    TSParser(JSLanguageDialect.TypeScript, JSBlockStatements.TS).parse(builder, JSFileElementTypes.TS_FILE)
}
