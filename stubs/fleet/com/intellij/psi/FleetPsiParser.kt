// Stands in for the outside PSI parser interface: one language's lexer, parser and trivia, run through tree.parse.
package fleet.com.intellij.psi

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

interface FleetPsiParser {
  val language: SyntaxLanguage

  val whitespaces: SyntaxElementTypeSet

  val comments: SyntaxElementTypeSet

  fun createLexer(): Lexer

  /** Parses all of the builder's tokens under one root marker. */
  fun parse(builder: SyntaxTreeBuilder)
}
