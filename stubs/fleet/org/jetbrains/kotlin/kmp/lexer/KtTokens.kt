// Stands in for the Kotlin multiplatform lexer and its token sets.
package fleet.org.jetbrains.kotlin.kmp.lexer

import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.intellij.psi.standin.StandInLexer
import fleet.org.jetbrains.kotlin.lexer.KtTokens as Tokens

object KtTokens {
  val WHITESPACES = syntaxElementTypeSetOf(Tokens.WHITE_SPACE)
  /**
   * The real set also holds doc and shebang comments.
   */
  val COMMENTS = syntaxElementTypeSetOf(Tokens.EOL_COMMENT, Tokens.BLOCK_COMMENT)
}

/** The Kotlin lexer: the shared stand-in scanner over the Kotlin token table. */
class KotlinLexer : Lexer by StandInLexer(Tokens.SPEC)
