package fleet.com.intellij.javascript

import ai.grazie.code.insight.psi.fleet.asParser
import com.intellij.platform.syntax.CancellationProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import org.junit.jupiter.api.Test

class JsxPsiParserTest {
  private fun dump(n: SyntaxNode, indent: String = ""): String =
    indent + n.type + " " + n.startOffset + " '" + n.text.toString().replace("\n", "\\n").take(30) + "'\n" + n.descendants().drop(0).let { "" } +
    n.childNodes.joinToString("") { dump(it, "$indent  ") }

  @Test
  fun debug() {
    val text = System.getenv("JSTEXT") ?: return
    val ts = System.getenv("JSTS") != null
    val p = if (ts) TxPsiParser().asParser() else JsxPsiParser().asParser()
    println(dump(p.parse(java.io.File(text).readText(), CancellationProvider { })))
  }
}
