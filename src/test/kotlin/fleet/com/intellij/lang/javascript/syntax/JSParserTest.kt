/*
 * Checks the JavaScript and TypeScript parsers on token streams built by hand, so no real lexer
 * takes part. parseTokens joins the token texts into the file text and passes the platform's parse
 * function a TokenListLexer that replays the same pairs, so node offsets index into that text.
 * Each test picks a parser, by default JSParser over a JSX file, or one given as a trailing
 * lambda. It then checks the tree's shape, the text of nodes found by type, and the error messages
 * collected from the whole tree.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.tree.SyntaxTreeNode
import com.intellij.platform.syntax.tree.parse
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.CLASS_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.COMMA
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.C_STYLE_COMMENT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.DOT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.ENUM_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.EQ
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.FUNCTION_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.GT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.IDENTIFIER
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.INTERFACE_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LET_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.LT
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.NUMBER_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.NUMERIC_LITERAL
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.PLUS
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.PRIVATE_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RBRACE
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RETURN_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.RPAR
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.SEMICOLON
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.STATIC_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.STRING_KEYWORD
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes.WHITE_SPACE
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.syntax.typescript.TSParser
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JSParserTest {
  /** A lexer over a token list made by hand: each pair is a token type and its text. */
  private class TokenListLexer(private val tokens: List<Pair<SyntaxElementType, String>>) : Lexer {
    /**
     * Position in tokens; once it passes the last pair, tokenType is null, which ends the input.
     */
    private var index = 0
    /**
     * Offset of the current token in the joined text, growing by each token's text length from
     * startOffset.
     */
    private var start = 0
    /**
     * The buffer, end offset and initial state are not read; offsets match only because
     * parseTokens builds the buffer from the same texts in the same order.
     */
    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
      index = 0
      start = startOffset
    }
    override fun getState(): Int = 0
    override val tokenType: SyntaxElementType? get() = tokens.getOrNull(index)?.first
    override val tokenStart: Int get() = start
    /**
     * Past the end the length counts as 0, so tokenEnd equals tokenStart; e.g. start 3 on
     * IDENTIFIER to "a" gives 4.
     */
    override val tokenEnd: Int get() = start + (tokens.getOrNull(index)?.second?.length ?: 0)
    /**
     * start must move before index does: tokenEnd reads the current pair, so incrementing first
     * would add the next token's length.
     */
    override fun advance() {
      start = tokenEnd
      index++
    }
  }

  private val sp = WHITE_SPACE to " "

  /**
   * The file text is the token texts joined, e.g. LET_KEYWORD "let", sp, IDENTIFIER "a" gives "let
   * a"; the white-space and comment sets and the JSX Harmony language are the same whatever parser
   * a test supplies.
   */
  private fun parseTokens(vararg tokens: Pair<SyntaxElementType, String>,
                          parser: (SyntaxTreeBuilder) -> Unit = { JSParser().parse(it, JSFileElementTypes.JSX_FILE) }): SyntaxTreeNode =
    parse(tokens.joinToString("") { it.second }, { TokenListLexer(tokens.toList()) }, parser,
          JSElementTypes.WHITE_SPACES, JSTokenTypes.COMMENTS, JSLanguageDialect.JSXHarmony.syntaxLanguage, { emptySequence() }, null, null)

  /** The node types of the tree without its leaves, e.g. `FILE(STATEMENT(EXPRESSION))`. */
  private fun SyntaxTreeNode.shape(): String =
    "$type" + children.filter { it.children.isNotEmpty() }.takeIf { it.isNotEmpty() }?.joinToString(" ", "(", ")") { it.shape() }.orEmpty()

  /**
   * Depth-first, parent before children, comparing element types by identity; the first match
   * wins, so an outer node beats a nested one of the same type, and no match gives null.
   */
  private fun SyntaxTreeNode.find(type: SyntaxElementType): SyntaxTreeNode? =
    if (this.type === type) this else children.firstNotNullOfOrNull { it.find(type) }

  /**
   * Slices the file text by the node's offsets, so any white space or comments inside the node are
   * part of it.
   */
  private val SyntaxTreeNode.text: String get() = fileText.substring(startOffset, endOffset)

  @Test
  fun `JSParser builds statement, expression and function nodes`() {
    val tree = parseTokens(
      LET_KEYWORD to "let", sp, IDENTIFIER to "a", sp, EQ to "=", sp, IDENTIFIER to "b", sp, PLUS to "+", sp, NUMERIC_LITERAL to "1",
      SEMICOLON to ";", WHITE_SPACE to "\n",
      FUNCTION_KEYWORD to "function", sp, IDENTIFIER to "f", LPAR to "(", IDENTIFIER to "x", RPAR to ")", sp, LBRACE to "{", sp,
      RETURN_KEYWORD to "return", sp, IDENTIFIER to "x", SEMICOLON to ";", sp, RBRACE to "}",
    )
    // Nodes whose children are all leaves print bare, as FORMAL_PARAMETER (only x) and
    // LITERAL_EXPRESSION (only 1) do; the default JSParser makes the body a JSX_BLOCK_STATEMENT.
    assertEquals("JSX_FILE(VAR_STATEMENT(VARIABLE(BINARY_EXPRESSION(REFERENCE_EXPRESSION LITERAL_EXPRESSION))) " +
                 "FUNCTION_DECLARATION(PARAMETER_LIST(FORMAL_PARAMETER) JSX_BLOCK_STATEMENT(RETURN_STATEMENT(REFERENCE_EXPRESSION))))",
                 tree.shape())
    // The statement ends at its semicolon; the line break after it is outside its text.
    assertEquals("let a = b + 1;", tree.find(JSElementTypes.VAR_STATEMENT)!!.text)
    assertEquals("b + 1", tree.find(JSElementTypes.BINARY_EXPRESSION)!!.text)
    assertEquals("function f(x) { return x; }", tree.find(JSElementTypes.FUNCTION_DECLARATION)!!.text)
    assertEquals("return x;", tree.find(JSElementTypes.RETURN_STATEMENT)!!.text)
  }

  /**
   * The node's own error message, then those of its subtrees in order; nodes without one add
   * nothing.
   */
  private fun SyntaxTreeNode.errors(): List<String> = listOfNotNull(errorMessage) + children.flatMap { it.errors() }

  @Test
  fun `line breaks end statements and a doc comment goes into the function`() {
    val nl = WHITE_SPACE to "\n"
    // The comment between a and b spans a line break; the one between c and d does not.
    val tree = parseTokens(
      JSElementTypes.DOC_COMMENT to "/** f */", nl,
      FUNCTION_KEYWORD to "function", sp, IDENTIFIER to "f", LPAR to "(", RPAR to ")", sp, LBRACE to "{", nl,
      RETURN_KEYWORD to "return", nl, IDENTIFIER to "x", sp, RBRACE to "}", nl,
      IDENTIFIER to "a", sp, C_STYLE_COMMENT to "/*\n*/", sp, IDENTIFIER to "b", nl,
      IDENTIFIER to "c", sp, C_STYLE_COMMENT to "/* */", sp, IDENTIFIER to "d",
    )
    // The line break after return ends that statement, so x becomes its own statement in the
    // block; a, b, c and d each become one too, and PARAMETER_LIST prints bare since `()` gives it
    // only leaves.
    assertEquals("JSX_FILE(FUNCTION_DECLARATION(PARAMETER_LIST JSX_BLOCK_STATEMENT(RETURN_STATEMENT EXPRESSION_STATEMENT(REFERENCE_EXPRESSION))) " +
                 "EXPRESSION_STATEMENT(REFERENCE_EXPRESSION) EXPRESSION_STATEMENT(REFERENCE_EXPRESSION) " +
                 "EXPRESSION_STATEMENT(REFERENCE_EXPRESSION) EXPRESSION_STATEMENT(REFERENCE_EXPRESSION))", tree.shape())
    // The doc comment falls inside the function declaration's range rather than standing before
    // it.
    assertTrue(tree.find(JSElementTypes.FUNCTION_DECLARATION)!!.text.startsWith("/** f */\nfunction"))
    assertEquals("return", tree.find(JSElementTypes.RETURN_STATEMENT)!!.text)
    // only `c /* */ d` lacks a line break; `x }`, a comment over two lines and the end need none
    assertEquals(listOf("Newline or semicolon expected"), tree.errors())
  }

  @Test
  fun `the plain JavaScript parser parses class members with the ES6 statement parser`() {
    // The trailing lambda replaces the default JSParser; parseJS still builds a JSX_FILE.
    val tree = parseTokens(
      CLASS_KEYWORD to "class", sp, IDENTIFIER to "A", sp, LBRACE to "{", sp,
      STATIC_KEYWORD to "static", sp, LBRACE to "{", RBRACE to "}", sp,
      IDENTIFIER to "m", LPAR to "(", RPAR to ")", sp, LBRACE to "{", sp, RETURN_KEYWORD to "return", sp, NUMERIC_LITERAL to "1",
      SEMICOLON to ";", sp, RBRACE to "}", sp, RBRACE to "}",
    ) { JavaScriptParser(JSLanguageDialect.JavaScript, it).parseJS(JSFileElementTypes.JSX_FILE) }
    // Both bodies are ES6_BLOCK_STATEMENT, where the first test's default parser made
    // JSX_BLOCK_STATEMENT; `static` sits in the static block's ATTRIBUTE_LIST.
    assertEquals("JSX_FILE(CLASS(STATIC_BLOCK(ATTRIBUTE_LIST ES6_BLOCK_STATEMENT) " +
                 "FUNCTION_DECLARATION(PARAMETER_LIST ES6_BLOCK_STATEMENT(RETURN_STATEMENT(LITERAL_EXPRESSION)))))", tree.shape())
    // The method's text begins at its name m; the static block before it is not included.
    assertEquals("m() { return 1; }", tree.find(JSElementTypes.FUNCTION_DECLARATION)!!.text)
    assertEquals(emptyList(), tree.errors())
  }

  @Test
  fun `the TypeScript parser parses qualified types, an interface, an enum and a class field`() {
    // The TSParser takes the TypeScript dialect and the TS block statements and parses into a
    // TS_FILE.
    val tree = parseTokens(
      LET_KEYWORD to "let", sp, IDENTIFIER to "a", COLON to ":", sp, IDENTIFIER to "ns", DOT to ".", IDENTIFIER to "T", LT to "<",
      NUMBER_KEYWORD to "number", GT to ">", sp, EQ to "=", sp, IDENTIFIER to "b", SEMICOLON to ";", sp,
      INTERFACE_KEYWORD to "interface", sp, IDENTIFIER to "I", sp, LBRACE to "{", sp, IDENTIFIER to "x", COLON to ":", sp,
      STRING_KEYWORD to "string", sp, RBRACE to "}", sp,
      ENUM_KEYWORD to "enum", sp, IDENTIFIER to "E", sp, LBRACE to "{", sp, IDENTIFIER to "A", COMMA to ",", sp, IDENTIFIER to "B", sp, RBRACE to "}", sp,
      CLASS_KEYWORD to "class", sp, IDENTIFIER to "C", sp, LBRACE to "{", sp, PRIVATE_KEYWORD to "private", sp, IDENTIFIER to "y", COLON to ":", sp,
      IDENTIFIER to "A", DOT to ".", IDENTIFIER to "B", SEMICOLON to ";", sp, RBRACE to "}",
    ) { TSParser(JSLanguageDialect.TypeScript, JSBlockStatements.TS).parse(it, JSFileElementTypes.TS_FILE) }
    // Traced: `ns.T<number>` is one SINGLE_TYPE holding the ns.T reference (ns nested inside) and
    // a TYPE_ARGUMENT_LIST whose number keyword is itself a SINGLE_TYPE. The enum fields A and B
    // print bare in one ENUM_FIELD_STATEMENT, and `private` lands in the field's ATTRIBUTE_LIST.
    assertEquals("TS_FILE(VAR_STATEMENT(TYPESCRIPT_VARIABLE(SINGLE_TYPE(REFERENCE_EXPRESSION(REFERENCE_EXPRESSION) " +
                 "TYPE_ARGUMENT_LIST(SINGLE_TYPE(REFERENCE_EXPRESSION))) REFERENCE_EXPRESSION)) " +
                 "TYPESCRIPT_INTERFACE(OBJECT_TYPE(PROPERTY_SIGNATURE(SINGLE_TYPE(REFERENCE_EXPRESSION)))) " +
                 "TYPESCRIPT_ENUM(ENUM_FIELD_STATEMENT(TYPESCRIPT_ENUM_FIELD TYPESCRIPT_ENUM_FIELD)) " +
                 "TYPESCRIPT_CLASS(FIELD_STATEMENT(ATTRIBUTE_LIST TYPESCRIPT_FIELD(SINGLE_TYPE(REFERENCE_EXPRESSION(REFERENCE_EXPRESSION))))))",
                 tree.shape())
    // find visits a parent before its children, so it returns the outer ns.T, not the inner ns or
    // the later A.B.
    assertEquals("ns.T", tree.find(JSElementTypes.REFERENCE_EXPRESSION)!!.text)
    assertEquals(emptyList(), tree.errors())
  }
}
