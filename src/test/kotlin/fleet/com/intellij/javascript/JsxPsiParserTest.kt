/*
 * Parses JavaScript, JSX and TypeScript snippets with the two PSI parsers and checks the shape of
 * the resulting syntax trees. Each source is written to a temporary file, read back and parsed,
 * and the helpers find nodes by type name and by the start offset of a marker string in that same
 * text. Well-formed sources must produce no error nodes and no unparsed block statements. Broken
 * sources must produce error nodes without throwing, and the root must still cover the whole text.
 */
package fleet.com.intellij.javascript

import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.fleet.asParser
import com.intellij.platform.syntax.CancellationProvider
import fleet.com.intellij.lang.javascript.syntax.JSBlockStatements
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class JsxPsiParserTest {
  /**
   * JUnit provides a fresh temporary directory for each test.
   */
  @TempDir
  lateinit var dir: File

  /**
   * Returns the text as read back from the file together with its tree, so the helpers compute
   * offsets against exactly the text that was parsed. The file name only names the temporary file,
   * because the parser receives nothing but the text.
   */
  private fun parse(parser: Parser, name: String, source: String): Pair<String, SyntaxNode> {
    val file = File(dir, name).apply { writeText(source) }
    val text = file.readText()
    return text to parser.parse(text, CancellationProvider { })
  }

  private fun SyntaxNode.types(): List<String> = descendants().map { it.type.toString() }.toList()

  /** The node of that type starting at the first occurrence of [marker] (plus [shift]) in the text. */
  private fun SyntaxNode.nodeAt(text: String, type: String, marker: String, shift: Int = 0): SyntaxNode {
    // If the marker is missing, indexOf gives -1 and the offset becomes shift - 1, so the lookup
    // normally fails with the message below. Offsets are compared as Long.
    val offset = text.indexOf(marker) + shift
    return assertNotNull(descendants().firstOrNull { it.type.toString() == type && it.startOffset == offset.toLong() },
                         "no $type at $offset ('$marker')")
  }

  /** A declaration of [declarationType] whose name is the IDENTIFIER child at [marker]. */
  private fun SyntaxNode.assertDeclares(text: String, declarationType: String, marker: String, shift: Int = 0) {
    // Only direct IDENTIFIER children are checked, so a declaration counts only if its own name
    // token starts at the marker.
    val offset = (text.indexOf(marker) + shift).toLong()
    assertTrue(descendants().any { node ->
      node.type.toString() == declarationType && node.childNodes.any { it.type.toString() == "IDENTIFIER" && it.startOffset == offset }
    }, "no $declarationType named at $offset ('$marker')")
  }

  private fun SyntaxNode.assertParsedWhole() {
    // Checks every descendant, so a single error node anywhere fails the test.
    assertTrue("ERROR_ELEMENT" !in types(), "error nodes in the tree")
    // a lazily parsed body left unparsed would be a leaf
    assertTrue(descendants().filter { it.type.toString().endsWith("BLOCK_STATEMENT") }.all { it.childNodes.isNotEmpty() })
  }

  @Test
  fun `JavaScript with a class, arrows, a nested template, a regexp and divisions`() {
    // After trimIndent, § is replaced by $, so the raw string can carry JavaScript's ${ without
    // Kotlin treating it as interpolation.
    val (text, root) = parse(JsxPsiParser().asParser(), "a.js", """
      class Shape extends Base {
        area(w, h) { return w * h / 2; }
      }
      const twice = (v) => v * 2;
      let label = `size §{ `§{twice(size)}px` } done`;
      if (/^\d+§/g.test(label)) ratio = total / count >= 1 >> 2;
      const handlers = { async async() { await ready; } };
    """.trimIndent().replace('§', '$'))
    root.assertParsedWhole()
    // The root is JSX_FILE even for an ".js" source, because the type comes from the parser and
    // not from the file name.
    assertEquals("JSX_FILE", root.type.toString())
    root.assertDeclares(text, "CLASS", "Shape")
    root.assertDeclares(text, "FUNCTION_DECLARATION", "area")
    root.assertDeclares(text, "VARIABLE", "twice")
    root.nodeAt(text, "JSX_BLOCK_STATEMENT", "{ return w")
    // The h before "/ 2" must be a reference; a slash after an identifier then reads as division.
    root.nodeAt(text, "REFERENCE_EXPRESSION", "h / 2")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "Base")
    // The arrow function's node starts at its parenthesised parameter list.
    root.nodeAt(text, "FUNCTION_EXPRESSION", "(v) =>")
    // the inner template is inside the outer one's ${}, and size is a reference inside the inner ${}
    root.nodeAt(text, "STRING_TEMPLATE_EXPRESSION", "`\${twice")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "size)")
    // The slash after "if (" sits where an operand is expected, so it must start a regexp literal
    // rather than a division.
    root.nodeAt(text, "REGEXP_LITERAL", "/^")
    // After the identifier total, the same character must be a DIV operator.
    root.nodeAt(text, "DIV", "/ count")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "count")
    // ">=" and ">>" must each come out as one token rather than two separate > signs.
    root.nodeAt(text, "GE", ">=")
    root.nodeAt(text, "GTGT", ">>")
    // a method named async that is itself async gets an async body
    assertSame(JSBlockStatements.JSX.ASYNC, root.nodeAt(text, "JSX_BLOCK_STATEMENT", "{ await").type)
  }

  @Test
  fun `JSX component with attributes, text, a fragment and an embedded expression`() {
    // The source holds an attribute with an arrow-function value, a text entity, an embedded
    // expression and a fragment nested inside a div.
    val (text, root) = parse(JsxPsiParser().asParser(), "app.jsx", """
      function App({ user }) {
        return <div className="card" onClick={() => open(user)}>
          Hello &amp; welcome, {user.name}!
          <><Avatar size={2} /></>
        </div>;
      }
    """.trimIndent())
    root.assertParsedWhole()
    root.assertDeclares(text, "FUNCTION_DECLARATION", "App")
    val element = root.nodeAt(text, "JSX_XML_LITERAL_EXPRESSION", "<div")
    // The "+ 6" is the length of "</div>", so the element ends right after its closing tag and
    // before the semicolon.
    assertEquals(text.indexOf("</div>") + 6, element.endOffset.toInt())
    root.nodeAt(text, "XML_ATTRIBUTE", "className")
    root.nodeAt(text, "XML_ATTRIBUTE_VALUE", "\"card\"")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "open(")
    // The text node begins at "Hello", after the indentation that precedes it.
    root.nodeAt(text, "XML_TEXT", "Hello")
    root.nodeAt(text, "EMBEDDED_EXPRESSION", "{user.name}")
    // The marker "user.name}" is used because a bare "user" would first hit the destructured
    // parameter.
    root.nodeAt(text, "REFERENCE_EXPRESSION", "user.name}")
    // A fragment "<>" is also parsed as a JSX_XML_LITERAL_EXPRESSION.
    root.nodeAt(text, "JSX_XML_LITERAL_EXPRESSION", "<>")
    root.nodeAt(text, "JSX_XML_LITERAL_EXPRESSION", "<Avatar")
  }

  @Test
  fun `TypeScript with an interface, generics, as, an optional chain and an enum`() {
    val (text, root) = parse(TxPsiParser().asParser(), "a.ts", """
      interface Box<T> { value?: T; items: Array<Array<T>> }
      enum Color { Red, Green = 2 }
      function unwrap<T>(box: Box<T>, fallback: T): T {
        const raw = box.value as unknown as T;
        return box?.value ?? pick<T>(raw, fallback);
      }
    """.trimIndent())
    root.assertParsedWhole()
    // The TypeScript parser's root is TS_FILE.
    assertEquals("TS_FILE", root.type.toString())
    root.assertDeclares(text, "TYPESCRIPT_INTERFACE", "Box")
    root.assertDeclares(text, "TYPESCRIPT_ENUM", "Color")
    root.assertDeclares(text, "TYPESCRIPT_ENUM_FIELD", "Green")
    root.assertDeclares(text, "TYPESCRIPT_FUNCTION", "unwrap")
    root.assertDeclares(text, "TYPESCRIPT_PARAMETER", "fallback")
    root.assertDeclares(text, "TYPESCRIPT_VARIABLE", "raw")
    // trimIndent keeps the body's two-space indent, so the marker is "{", a newline, two spaces
    // and "const".
    root.nodeAt(text, "TS_BLOCK_STATEMENT", "{\n  const")
    root.nodeAt(text, "AS_EXPRESSION", "box.value as")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "box?.value")
    // The first "?." in the text is the one in "box?.value"; "value?:" and "??" do not contain it.
    // The node checked there has type ELVIS.
    root.nodeAt(text, "ELVIS", "?.")
    // "<T>" before a call's argument list must parse as type arguments, not as a less-than
    // comparison.
    root.nodeAt(text, "TYPE_ARGUMENT_LIST", "<T>(raw")
    root.nodeAt(text, "REFERENCE_EXPRESSION", "raw, fallback")
  }

  @Test
  fun `syntax errors give error nodes and no exception`() {
    // Each source is broken in a different way: an unclosed parameter list and template, an
    // unclosed JSX attribute, tag and comment, and a missing type, string end and enum name.
    for ((parser, source) in listOf(
      JsxPsiParser().asParser() to "function f(a { return `x\${a\n}",
      JsxPsiParser().asParser() to "const v = <div a={1>text <b>\n/* open",
      TxPsiParser().asParser() to "interface I { x: ; }\nlet s = 'open\nenum {",
    )) {
      val (text, root) = parse(parser, "e.txt", source)
      // The source is passed as the failure message, so a failing assertion names the source that
      // caused it.
      assertTrue("ERROR_ELEMENT" in root.types(), source)
      // Even with errors, the root must span the whole text, so no input is dropped.
      assertEquals(text.length.toLong(), root.endOffset)
    }
  }
}
