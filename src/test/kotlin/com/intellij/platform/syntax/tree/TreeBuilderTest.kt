/*
 * Tests the syntax tree builder with a tiny lexer and hand-written parsers. The parser lambdas
 * drive markers (precede, rollbackTo, collapse, error), lazy re-parsing of collapsed blocks and
 * custom edge binders. Each resulting tree is rendered to a compact string and compared. TinyLexer
 * and the shared token types are internal so that other tests in the module can reuse them.
 */
package com.intellij.platform.syntax.tree

import com.intellij.platform.syntax.LazyParser
import com.intellij.platform.syntax.LazyParsingContext
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.ProductionResult
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.WhitespacesAndCommentsBinder
import com.intellij.platform.syntax.parser.WhitespacesBinders
import com.intellij.platform.syntax.parser.prepareProduction
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

internal val WS = SyntaxTokenTypes.WHITE_SPACE
internal val ID = SyntaxElementType("ID")
internal val COMMENT = SyntaxElementType("COMMENT")
private val LBRACE = SyntaxElementType("LBRACE")
private val RBRACE = SyntaxElementType("RBRACE")
private val GT = SyntaxElementType("GT")
private val GTGT = SyntaxElementType("GTGT")
private val FILE = SyntaxElementType("FILE")
private val NAME = SyntaxElementType("NAME")
private val PAIR = SyntaxElementType("PAIR")

/** Letters make ID, blanks WS, `#` to the line end a COMMENT, and each other char its own token. */
internal class TinyLexer : Lexer {
  // Lexer state: the buffer and end offset come from start, and the current token fields are moved
  // forward by advance.
  private var text: CharSequence = ""
  private var end = 0
  override var tokenStart = 0
  override var tokenEnd = 0
  override var tokenType: SyntaxElementType? = null

  // initialState is ignored. tokenEnd is set to the start offset so the first advance lexes the
  // first token.
  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    text = buffer
    end = endOffset
    tokenEnd = startOffset
    advance()
  }

  // The lexer keeps no state between tokens, so 0 is always reported.
  override fun getState(): Int = 0

  override fun advance() {
    tokenStart = tokenEnd
    // A null token type at the end offset is how the builder sees end of input.
    if (tokenStart >= end) {
      tokenType = null
      return
    }
    // Returns the first index from tokenStart that breaks the predicate, or end if none does.
    fun runOf(p: (Char) -> Boolean) = (tokenStart until end).firstOrNull { !p(text[it]) } ?: end
    val c = text[tokenStart]
    when {
      c.isLetter() -> { tokenType = ID; tokenEnd = runOf { it.isLetter() } }
      c.isWhitespace() -> { tokenType = WS; tokenEnd = runOf { it.isWhitespace() } }
      // A comment runs up to but not including the newline, which then becomes part of the next WS
      // token.
      c == '#' -> { tokenType = COMMENT; tokenEnd = runOf { it != '\n' } }
      else -> { tokenType = when (c) { '{' -> LBRACE; '}' -> RBRACE; '>' -> GT; else -> SyntaxTokenTypes.BAD_CHARACTER }; tokenEnd = tokenStart + 1 }
    }
  }
}

/**
 * Wraps the builder's parse entry point with TinyLexer, WS as whitespace, COMMENT as comment and
 * one language named "tiny".
 */
private fun parseTiny(text: String, parser: (SyntaxTreeBuilder) -> Unit): SyntaxTreeNode {
  val language = SyntaxLanguage("tiny")
  return parse(text, { TinyLexer() }, parser, syntaxElementTypeSetOf(WS), syntaxElementTypeSetOf(COMMENT), language,
               { sequenceOf(language) }, null, null)
}

/** Nodes as TYPE[children], leaves as their text, whitespace leaves as `_`. */
private fun SyntaxTreeNode.render(): String = when {
  // FILE, NAME and error elements are bracketed even when empty, so an error with no tokens
  // renders as "ERROR_ELEMENT[]".
  children.isNotEmpty() || type == FILE || type == NAME || type == SyntaxTokenTypes.ERROR_ELEMENT ->
    "$type[" + children.joinToString(" ") { it.render() } + "]"
  type == WS -> "_"
  else -> fileText.substring(startOffset, endOffset)
}

/** A block: `{`, then IDs and nested blocks (collapsed again, so parsed lazily in turn), then `}`. */
private val BLOCK: SyntaxElementType = SyntaxElementType("BLOCK", object : LazyParser {
  override fun parse(parsingContext: LazyParsingContext): ProductionResult {
    // The first advance consumes "{". Items are then parsed until "}", and the second advance
    // consumes "}", so the BLOCK covers both braces.
    val builder = parsingContext.syntaxTreeBuilder
    val root = builder.mark()
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != RBRACE) parseItem(builder)
    builder.advanceLexer()
    root.done(BLOCK)
    return prepareProduction(builder)
  }
})

/**
 * Any token other than "{" is consumed alone. A "{" is scanned raw for its matching "}" and
 * collapsed into one BLOCK leaf, which BLOCK's lazy parser expands later.
 */
private fun parseItem(builder: SyntaxTreeBuilder) {
  if (builder.tokenType != LBRACE) {
    builder.advanceLexer()
    return
  }
  val block = builder.mark()
  var depth = 0
  var steps = 0
  while (true) {
    val type = builder.rawLookup(steps++) ?: break
    // For "{ a { b } }" depth goes 1, 2, 1, 0 and the loop stops at the last "}". A null lookup at
    // end of input also stops it.
    if (type == LBRACE) depth++ else if (type == RBRACE && --depth == 0) break
  }
  // steps now counts every raw token through the matching "}", whitespace included, so the builder
  // skips the whole block in one move.
  builder.rawAdvanceLexer(steps)
  block.collapse(BLOCK)
}

class TreeBuilderTest {
  /**
   * For " a  b > > c ": precede opens PAIR before NAME, so PAIR covers "a  b". The tried marker's
   * rollback returns the lexer to the first ">". collapse turns "> >" into one GTGT leaf. error
   * leaves an empty error node before "c".
   */
  @Test
  fun `markers nest by precede, rollbackTo, collapse and error, leaving edge whitespace outside`() {
    val tree = parseTiny(" a  b > > c ") { b ->
      val root = b.mark()
      val name = b.mark()
      b.advanceLexer()
      name.done(NAME)
      val pair = name.precede()
      b.advanceLexer()
      pair.done(PAIR)
      val tried = b.mark()
      b.advanceLexer()
      b.advanceLexer()
      tried.rollbackTo()
      val shift = b.mark()
      b.advanceLexer()
      b.advanceLexer()
      shift.collapse(GTGT)
      b.error("expected a name")
      b.advanceLexer()
      root.done(FILE)
    }
    assertEquals("FILE[_ PAIR[NAME[a] _ b] _ > > _ ERROR_ELEMENT[] c _]", tree.render())
    val shift = tree.children.first { it.type == GTGT }
    // The collapsed leaf spans both ">" tokens and the whitespace between them.
    assertEquals("> >", shift.fileText.substring(shift.startOffset, shift.endOffset))
    assertEquals("expected a name", tree.children.single { it.type == SyntaxTokenTypes.ERROR_ELEMENT }.errorMessage)
  }

  /**
   * The outer parse only collapses the block. Its lazy parser expands it, and the nested block,
   * collapsed again there, is expanded in turn.
   */
  @Test
  fun `a collapsed block whose type has a lazy parser is parsed in place, nested blocks too`() {
    val tree = parseTiny("f { a { b } } g") { b ->
      val root = b.mark()
      while (!b.eof()) parseItem(b)
      root.done(FILE)
    }
    assertEquals("FILE[f _ BLOCK[{ _ a _ BLOCK[{ _ b _ }] _ }] _ g]", tree.render())
  }

  /**
   * Tokens are x, WS, COMMENT, WS, y, WS, z. The binder returns the index of the first comment
   * among the tokens before NAME, so NAME's start moves back over "# note" and the newline.
   */
  @Test
  fun `a custom left binder takes the comment before a node into it, and lookAhead skips comments`() {
    val takeComments = WhitespacesAndCommentsBinder { tokens, _, _ -> tokens.indexOfFirst { it == COMMENT }.let { if (it < 0) tokens.size else it } }
    val tree = parseTiny("x # note\n y z") { b ->
      val root = b.mark()
      b.advanceLexer()
      // lookAhead(1) skips whitespace and finds z.
      assertEquals(ID, b.lookAhead(1))
      // The raw lookup counts every token, so two steps back from y is the comment.
      assertEquals(COMMENT, b.rawLookup(-2))
      val name = b.mark()
      b.advanceLexer()
      name.done(NAME)
      name.setCustomEdgeTokenBinders(takeComments, WhitespacesBinders.defaultRightBinder())
      b.advanceLexer()
      root.done(FILE)
    }
    assertEquals("FILE[x _ NAME[# note _ y] _ z]", tree.render())
  }

  /**
   * An unclosed marker, or two markers closed at the top level, makes parsing fail with
   * IllegalStateException.
   */
  @Test
  fun `an open marker or a second root is a parser error`() {
    assertFailsWith<IllegalStateException> { parseTiny("a") { b -> b.mark(); b.advanceLexer() } }
    assertFailsWith<IllegalStateException> {
      parseTiny("a b") { b -> b.mark().also { b.advanceLexer() }.done(NAME); b.mark().also { b.advanceLexer() }.done(NAME) }
    }
  }
}
