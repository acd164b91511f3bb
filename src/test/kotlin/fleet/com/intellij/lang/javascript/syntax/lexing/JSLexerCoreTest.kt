/*
 * Runs the lexer through the JSFlexAdapter the parsers use, over source text in several dialects,
 * and compares the tokens other than white space as `TYPE text` strings. The cases show how each
 * token depends on the dialect and on what came before: keywords after a dot, slash as regexp or
 * division, less-than as comparison, generic or tag, and nested template and JSX modes.
 */
package fleet.com.intellij.lang.javascript.syntax.lexing

import fleet.com.intellij.lang.javascript.syntax.DialectOptionHolder
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

class JSLexerCoreTest {
  @TempDir
  lateinit var dir: File

  /** The tokens other than white space, as `TYPE text`, through the adapter the parsers use. */
  private fun lex(holder: DialectOptionHolder, source: String): List<String> {
    // The source goes through a file in JUnit's temporary folder, and the text read back is what
    // gets lexed and sliced.
    val text = File(dir, "t.txt").apply { writeText(source) }.readText()
    val lexer = JSFlexAdapter(holder)
    lexer.start(text)
    return buildList {
      while (true) {
        val type = lexer.tokenType ?: break
        // Any type whose name contains WHITE_SPACE is dropped.
        if ("WHITE_SPACE" !in type.toString()) add("$type ${text.substring(lexer.tokenStart, lexer.tokenEnd)}")
        lexer.advance()
      }
    }
  }

  @Test
  fun `keywords depend on the dialect and on a preceding dot`() {
    // With JSX, type is a plain name and class after a dot is an identifier, yet as is still a
    // keyword.
    assertEquals(listOf("IDENTIFIER type", "IDENTIFIER x", "EQ =", "IDENTIFIER a", "DOT .", "IDENTIFIER class", "PLUS +",
                        "IDENTIFIER b", "ELVIS ?.", "IDENTIFIER get", "PLUS +", "PRIVATE_IDENTIFIER #p", "PLUS +", "AS_KEYWORD as"),
                 lex(DialectOptionHolder.JS_WITH_JSX, "type x = a.class + b?.get + #p + as"))
    assertEquals(listOf("TYPE_KEYWORD type", "IDENTIFIER x", "EQ =", "KEYOF_KEYWORD keyof", "IDENTIFIER y"),
                 lex(DialectOptionHolder.TS, "type x = keyof y"))
  }

  @Test
  fun `slash and less-than read by what comes before`() {
    // After `(` or return a slash opens a regexp, and the one inside `[/]` does not close it;
    // after `)` or a name it is division, and `/=` is a single DIVEQ.
    assertEquals(listOf("LPAR (", "REGEXP_LITERAL /a[/]b/g", "RPAR )", "DIV /", "IDENTIFIER c", "DIVEQ /=", "NUMERIC_LITERAL 2",
                        "RETURN_KEYWORD return", "REGEXP_LITERAL /x/", "IDENTIFIER y", "DIV /", "IDENTIFIER z"),
                 lex(DialectOptionHolder.JS_WITH_JSX, "(/a[/]b/g) / c /= 2\nreturn /x/\ny / z"))
    // a comparison, then generics by the look-ahead, then a tag; plain TypeScript never makes tags
    assertEquals(listOf("IDENTIFIER a", "LT <", "IDENTIFIER b", "EQ =", "LT <", "IDENTIFIER T", "COMMA ,", "GT >",
                        "EQ =", "XML_START_TAG_START <", "XML_TAG_NAME T", "XML_TAG_END >"),
                 lex(DialectOptionHolder.TSX, "a < b = <T,> = <T>"))
    assertEquals("LT <", lex(DialectOptionHolder.TS, "x = <T>y")[2])
  }

  @Test
  fun `greater-than stays single but for the shift assignments`() {
    // `>>>` gives three GT tokens and `>=` gives GT then EQ; only `>>=` and `>>>=` come out as
    // single tokens.
    assertEquals(listOf("IDENTIFIER a", "GT >", "GT >", "GT >", "GT >", "EQ =", "IDENTIFIER b", "GTGTEQ >>=", "IDENTIFIER c",
                        "GTGTGTEQ >>>=", "NUMERIC_LITERAL 1"),
                 lex(DialectOptionHolder.TS, "a >>> >= b >>= c >>>= 1"))
  }

  @Test
  fun `comments, literals and nested templates`() {
    assertEquals(listOf("DOC_COMMENT /** d */", "C_STYLE_COMMENT /**/", "END_OF_LINE_COMMENT // e", "NUMERIC_LITERAL 0x1F_FFn",
                        "NUMERIC_LITERAL .5e-3", "STRING_LITERAL 'a\\'b'", "STRING_LITERAL \"c"),
                 lex(DialectOptionHolder.JS_WITH_JSX, "/** d */ /**/ // e\n0x1F_FFn .5e-3 'a\\'b' \"c\nx").dropLast(1))
    // Inside `${` the `{}` object does not close the interpolation; after the closing backquote
    // the slash is division.
    assertEquals(listOf("BACKQUOTE `", "STRING_TEMPLATE_PART a\\`", "DOLLAR $", "LBRACE {", "BACKQUOTE `", "DOLLAR $", "LBRACE {",
                        "LBRACE {", "RBRACE }", "RBRACE }", "BACKQUOTE `", "RBRACE }", "STRING_TEMPLATE_PART b", "BACKQUOTE `",
                        "DIV /", "NUMERIC_LITERAL 2"),
                 lex(DialectOptionHolder.JS_WITH_JSX, "`a\\`\${`\${{}}`}b` / 2"))
  }

  @Test
  fun `JSX tags, attributes, text, fragments and code in braces`() {
    // Braces in JSX give XML_LBRACE and XML_RBRACE around ordinary tokens, `<>` and `</>` are
    // single tokens, and after the closing tag the slash is division.
    assertEquals(listOf("XML_START_TAG_START <", "XML_TAG_NAME a.B", "XML_NAME data-x", "XML_EQ =",
                        "XML_ATTRIBUTE_VALUE_START_DELIMITER \"", "XML_ATTRIBUTE_VALUE_TOKEN 1", "XML_ATTRIBUTE_VALUE_END_DELIMITER \"",
                        "XML_LBRACE {", "DOT_DOT_DOT ...", "IDENTIFIER p", "XML_RBRACE }", "XML_TAG_END >",
                        "XML_DATA_CHARACTERS it's", "XML_ENTITY_REF_TOKEN &amp;", "XML_LBRACE {", "LBRACE {", "RBRACE }", "XML_RBRACE }",
                        "XML_TAG__LIST_START <>", "XML_START_TAG_START <", "XML_TAG_NAME br", "XML_EMPTY_ELEMENT_END />",
                        "XML_TAG__LIST_END </>", "XML_END_TAG_START </", "XML_TAG_NAME a.B", "XML_TAG_END >", "DIV /", "NUMERIC_LITERAL 2"),
                 lex(DialectOptionHolder.JS_WITH_JSX, "<a.B data-x=\"1\" {...p}>it's &amp; {{}}<><br/></></a.B> / 2"))
  }
}
