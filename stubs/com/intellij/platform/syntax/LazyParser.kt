// Stands in for the outside syntax library's lazy parsing: a collapsed node whose type has a LazyParser is parsed again on its own tokens.
package com.intellij.platform.syntax

import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.lexer.TokenList
import com.intellij.platform.syntax.parser.ProductionResult
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

interface LazyParser {
  fun parse(parsingContext: LazyParsingContext): ProductionResult

  fun canBeReparsedIncrementally(parsingContext: LazyParsingContext): Boolean = false

  fun createLexer(lexingContext: LazyLexingContext): Lexer = lexingContext.lexerFactory()
}

class LazyParsingContext(
  val syntaxTreeBuilder: SyntaxTreeBuilder,
  val tokenList: TokenList,
  val cancellationProvider: CancellationProvider?,
)

class LazyLexingContext(val lexerFactory: () -> Lexer)
