// Stands in for the Kotlin PSI parser: the Kotlin stand-in lexer and parser as one FleetPsiParser.
package fleet.org.jetbrains.kotlin

import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.psi.FleetPsiParser
import fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser

class KotlinPsiParser : FleetPsiParser {
  override val language = SyntaxLanguage("Kotlin")
  override val whitespaces = KtTokens.WHITESPACES
  override val comments = KtTokens.COMMENTS
  override fun createLexer(): Lexer = KotlinLexer()
  override fun parse(builder: SyntaxTreeBuilder) = KotlinParser(false, true).parse(builder)
}
