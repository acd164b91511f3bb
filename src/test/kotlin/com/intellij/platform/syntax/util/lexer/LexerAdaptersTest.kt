package com.intellij.platform.syntax.util.lexer

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.tree.parse
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

private val DIGIT = SyntaxElementType("DIGIT")
private val NUMBER = SyntaxElementType("NUMBER")
private val FILE = SyntaxElementType("FILE")

/** One token per char: DIGIT for a digit, WHITE_SPACE for a blank, BAD_CHARACTER otherwise. */
private class CharFlexLexer : FlexLexer {
  private var buffer: CharSequence = ""
  private var end = 0
  private var start = 0
  private var position = 0
  override fun yybegin(state: Int) {}
  override fun yystate(): Int = 0
  override fun getTokenStart(): Int = start
  override fun getTokenEnd(): Int = position
  override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {
    buffer = buf
    position = start
    this.end = end
  }

  override fun advance(): SyntaxElementType? {
    start = position
    if (position >= end) return null
    val c = buffer[position++]
    return if (c.isDigit()) DIGIT else if (c == ' ') SyntaxTokenTypes.WHITE_SPACE else SyntaxTokenTypes.BAD_CHARACTER
  }
}

/** Merges a run of DIGITs into one NUMBER. */
private class NumberLexer : MergingLexerAdapterBase(FlexAdapter(CharFlexLexer())) {
  override fun merge(tokenType: SyntaxElementType, lexer: Lexer): SyntaxElementType {
    if (tokenType != DIGIT) return tokenType
    while (lexer.tokenType == DIGIT) lexer.advance()
    return NUMBER
  }
}

class LexerAdaptersTest {
  @Test
  fun `a merging lexer over a flex adapter gives merged tokens with their spans, up to the text end`() {
    val language = SyntaxLanguage("numbers")
    val tree = parse("12 x 345", { NumberLexer() }, { b -> val root = b.mark(); while (!b.eof()) b.advanceLexer(); root.done(FILE) },
                     syntaxElementTypeSetOf(SyntaxTokenTypes.WHITE_SPACE), syntaxElementTypeSetOf(), language, { sequenceOf(language) }, null, null)
    assertEquals(listOf("NUMBER 0-2", "WHITE_SPACE 2-3", "BAD_CHARACTER 3-4", "WHITE_SPACE 4-5", "NUMBER 5-8"),
                 tree.children.map { "${it.type} ${it.startOffset}-${it.endOffset}" })
  }
}
