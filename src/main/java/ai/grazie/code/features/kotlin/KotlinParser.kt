/*
 * Builds a Parser that runs the syntax library's parse with a fresh Kotlin lexer per call. Kotlin
 * whitespace and comment tokens are passed to it as whitespace and comments, and the resulting
 * tree is wrapped as a Fleet syntax node.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asFleetSyntaxNode
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.tree.parse
import fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser as JetBrainsKotlinParser

fun KotlinParser(): Parser {
  // This one language instance is shared by every parse and is given both to the tree builder and
  // to the node wrapper.
  val language = SyntaxLanguage("Kotlin")
  return Parser { input, cancellationProvider ->
    parse(
      input,
      { KotlinLexer() },
      JetBrainsKotlinParser(false, true)::parse,
      KtTokens.WHITESPACES,
      KtTokens.COMMENTS,
      language,
      { sequenceOf(language) },
      cancellationProvider,
      null
    ).asFleetSyntaxNode { language }
  }
}
