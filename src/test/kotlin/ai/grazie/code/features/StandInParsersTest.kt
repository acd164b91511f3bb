/*
 * Parses small Kotlin, Java, Python and Go files through CachedSyntaxNodeProvider with the parser
 * factories listed here, and checks the resulting trees. Each parse writes the text to a temp
 * file, reads it back through the provider and requires the root to span the whole text.
 * declarations lists, in tree order, the nodes that own a name token. assertUses checks that every
 * other occurrence of a name sits in a reference node. The last test feeds broken input and
 * requires both an error element and the declaration that comes after the error.
 */
package ai.grazie.code.features

import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.asParser
import ai.grazie.code.insight.psi.textAsStr
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import fleet.com.goide.GoPsiParser
import fleet.com.goide.GoTypes
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class StandInParsersTest {
  @TempDir
  lateinit var dir: Path

  /** The provider as the commands build it (context: Kotlin, Java, Python; symbol index: also Go). */
  private val provider = CachedSyntaxNodeProvider(
    JVMLanguageProvider,
    JVMDocumentProvider,
    parserFactories = mapOf(
      Language.kotlin to { KotlinParser() },
      Language.java to { JavaParser() },
      Language.python to { PythonParser() },
      Language.go to { GoPsiParser().asParser() },
    ),
  )

  /**
   * `!!` fails the test when the provider gives no tree. The offset check (0 to text.length) shows
   * that no text, such as input after a syntax error, falls outside the tree.
   */
  private fun parse(name: String, text: String): SyntaxNode = runBlocking {
    provider.parse(dir.resolve(name).also { Files.writeString(it, text) })!!
  }.also { assertEquals(0L to text.length.toLong(), it.startOffset to it.endOffset) }

  /** "TYPE name" for each node other than a reference with an IDENTIFIER child, in tree order. */
  private fun declarations(tree: SyntaxNode, identifier: SyntaxElementType) = tree.descendants()
    .filter { it.type.toString() != "REFERENCE_EXPRESSION" }
    .mapNotNull { node -> node.findFirstChild(identifier)?.let { "${node.type} ${it.textAsStr}" } }.toList()

  /**
   * Every use of [name] is a reference node at its offset holding just the IDENTIFIER; the
   * declarations' own identifiers are not references.
   */
  private fun assertUses(tree: SyntaxNode, text: String, name: String, declarations: Int, identifier: SyntaxElementType, reference: SyntaxElementType) {
    val references = tree.descendants().filter { it.type == reference }.toList()
    // `single()` also fails if a reference node holds more than one child, so qualified names must
    // be split into nested references.
    assertTrue(references.all { it.children().single().type == identifier })
    // Word-boundary matches, so for "count" the name inside `Counter` is not matched.
    val occurrences = Regex("\\b$name\\b").findAll(text).map { it.range.first.toLong() }.toList()
    val declared = tree.descendants().filter { it.type == identifier && it.parent()?.type != reference && it.textAsStr == name }
    assertEquals(declarations, declared.count())
    // Occurrences minus declaration offsets must equal the reference offsets in order. For Kotlin
    // "count" that is 5 matches, including the one inside the string template, minus 1 property,
    // giving 4 references.
    assertEquals(occurrences - declared.map { it.startOffset }.toSet(), references.filter { it.textAsStr == name }.map { it.startOffset }.toList())
  }

  @Test
  fun `kotlin declarations carry their name and uses are references`() {
    val text = """
      package demo

      class Counter(val start: Int) {
          var count = start
          fun add(step: Int): Int {
              count += step
              return count
          }
      }

      object Registry {
          val counter = Counter(1)
      }

      fun main() {
          val c = Registry.counter
          if (c.count > 0) c.add(2) else println("${'$'}{c.count} of ${'$'}c")
      }
    """.trimIndent()
    val tree = parse("A.kt", text)
    assertEquals(
      listOf("CLASS Counter", "VALUE_PARAMETER start", "PROPERTY count", "FUN add", "VALUE_PARAMETER step",
        "OBJECT_DECLARATION Registry", "PROPERTY counter", "FUN main", "PROPERTY c"),
      declarations(tree, KtTokens.IDENTIFIER),
    )
    assertUses(tree, text, "count", 1, KtTokens.IDENTIFIER, KtNodeTypes.REFERENCE_EXPRESSION)
    val ifNode = tree.descendants().single { it.type == KtNodeTypes.IF }
    // Whitespace is skipped; leaves print their text and composite nodes their type, so the
    // condition, then-branch and else-branch must each be one wrapped node.
    assertEquals("if ( CONDITION ) THEN else ELSE", ifNode.children().filter { it.type != KtTokens.WHITE_SPACE }
      .joinToString(" ") { if (it.children().any()) it.type.toString() else it.textAsStr })
    // The identifier's parent is the FUN node, and that node's parent must be the class body.
    assertEquals(KtNodeTypes.CLASS_BODY, tree.descendants().first { it.textAsStr == "add" }.parent()!!.parent()!!.type)
  }

  @Test
  fun `java declarations carry their name and uses are references`() {
    val text = """
      package demo;

      import java.util.List;

      public class Counter {
          private int count;

          public Counter(int start) { count = start; }

          public int add(int step) {
              for (int i = 0; i < step; i++) count++;
              return count;
          }
      }
    """.trimIndent()
    val tree = parse("Counter.java", text)
    // The constructor is a METHOD named Counter, and the loop variable is a LOCAL_VARIABLE.
    assertEquals(
      listOf("CLASS Counter", "FIELD count", "METHOD Counter", "PARAMETER start", "METHOD add", "PARAMETER step", "LOCAL_VARIABLE i"),
      declarations(tree, JavaTokenType.IDENTIFIER),
    )
    // Java "count": 4 matches minus the field leaves 3 references: the assignment, `count++` and
    // the return.
    assertUses(tree, text, "count", 1, JavaTokenType.IDENTIFIER, JavaElementType.REFERENCE_EXPRESSION)
  }

  @Test
  fun `python blocks follow the indentation and assigned names are targets`() {
    val text = """
      import os


      class Counter:
          def __init__(self, start):
              self.count = start

          def add(self, step):
              self.count += step
              return f"{self.count}"


      def main():
          counter = Counter(1)
          if counter.add(2) > 2:
              print(os.sep)
    """.trimIndent()
    val tree = parse("a.py", text)
    // Assigned attributes such as `self.count` yield TARGET_EXPRESSION count, while `self` inside
    // them stays a reference.
    assertEquals(
      listOf("CLASS_DECLARATION Counter", "FUNCTION_DECLARATION __init__", "NAMED_PARAMETER self", "NAMED_PARAMETER start",
        "TARGET_EXPRESSION count", "FUNCTION_DECLARATION add", "NAMED_PARAMETER self", "NAMED_PARAMETER step",
        "TARGET_EXPRESSION count", "FUNCTION_DECLARATION main", "TARGET_EXPRESSION counter"),
      declarations(tree, PyTokenTypes.IDENTIFIER),
    )
    // "self" has 5 matches: the 2 parameters are declarations, and the other 3 are references,
    // including the one inside the f-string.
    assertUses(tree, text, "self", 2, PyTokenTypes.IDENTIFIER, PyElementTypes.REFERENCE_EXPRESSION)
    val print = tree.descendants().first { it.textAsStr == "print" }
    val enclosing = generateSequence(print) { it.parent() }.map { it.findFirstChild(PyTokenTypes.IDENTIFIER)?.textAsStr ?: it.type.toString() }
    // The chain of ancestors of `print`, each labelled by its identifier child or else its type,
    // shows the indented block of the if nested in main's body.
    assertEquals(listOf("print", "STATEMENT_LIST", "IF_PART_IF", "IF_STATEMENT", "STATEMENT_LIST", "main", "PY_FILE"), enclosing.toList())
  }

  @Test
  fun `go declarations carry their name and uses are references`() {
    val text = """
      package demo

      import "fmt"

      type Counter struct {
      	count int
      }

      func (c *Counter) Add(step int) int {
      	c.count += step
      	return c.count
      }

      func Main() {
      	c := &Counter{}
      	fmt.Println(c.Add(2))
      }
    """.trimIndent()
    val tree = parse("main.go", text)
    // Go's method receiver `c` and the parameter `step` are both PARAM_DEFINITION, and `c :=` is a
    // VAR_DEFINITION.
    assertEquals(
      listOf("PACKAGE_CLAUSE demo", "SPEC_TYPE Counter", "FIELD_DEFINITION count", "METHOD_DECLARATION Add", "PARAM_DEFINITION c",
        "PARAM_DEFINITION step", "FUNCTION_DECLARATION Main", "VAR_DEFINITION c"),
      declarations(tree, GoTypes.IDENTIFIER),
    )
    // Go "count": the field definition plus 2 references in `c.count`.
    assertUses(tree, text, "count", 1, GoTypes.IDENTIFIER, GoTypes.REFERENCE_EXPRESSION)
  }

  @Test
  fun `a file with syntax errors still gives a whole tree with the declarations after the error`() {
    // Each input breaks a parameter list and an initializer, then declares After; the map value
    // pairs the text with its language's identifier type.
    val broken = mapOf(
      "A.kt" to ("fun broken(a: Int {\n  val y = )\n}\n\nclass After\n" to KtTokens.IDENTIFIER),
      "A.java" to ("class A { void f( { int x = ; }\nclass After {}" to JavaTokenType.IDENTIFIER),
      "a.py" to ("def broken(:\n    return )\n\nclass After:\n    pass\n" to PyTokenTypes.IDENTIFIER),
      "a.go" to ("package p\nfunc broken( {\n\tx := \n}\ntype After struct{}\n" to GoTypes.IDENTIFIER),
    )
    for ((name, input) in broken) {
      val tree = parse(name, input.first)
      // The file name is the assertion message, so a failure names the language.
      assertTrue(tree.descendants().any { it.type == SyntaxTokenTypes.ERROR_ELEMENT }, name)
      assertTrue(declarations(tree, input.second).any { it.endsWith(" After") }, name)
    }
  }
}
