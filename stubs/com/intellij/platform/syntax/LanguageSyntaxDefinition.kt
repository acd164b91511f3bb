// Stands in for the outside syntax library's per-language lexer and parser pair.
package com.intellij.platform.syntax

import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

interface LanguageSyntaxDefinition {
  fun createLexer(): Lexer
  fun parse(builder: SyntaxTreeBuilder)
}
