// Stands in for the outside syntax-tree node API: a node of a parsed file with its type, text, parent and children.
package fleet.com.jetbrains.lang.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxLanguage

/** Nodes are made once per parse and compared by identity. */
class SyntaxNode(
  val type: SyntaxElementType,
  val language: SyntaxLanguage,
  val startOffset: Long,
  val endOffset: Long,
  private val fileText: CharSequence,
  private val parent: SyntaxNode?,
  makeChildren: (SyntaxNode) -> List<SyntaxNode>,
) {
  val childNodes: List<SyntaxNode> = makeChildren(this)

  val text: CharSequence
    get() = fileText.subSequence(startOffset.toInt(), endOffset.toInt())

  fun parent(): SyntaxNode? = parent

  override fun toString(): String = "$type[$startOffset, $endOffset)"
}

fun SyntaxNode.children(): Sequence<SyntaxNode> = childNodes.asSequence()

/** This node and all below it in tree order; the children of a node for which shouldDescend is false are skipped. */
fun SyntaxNode.descendants(shouldDescend: (SyntaxNode) -> Boolean = { true }): Sequence<SyntaxNode> = sequence {
  yield(this@descendants)
  if (shouldDescend(this@descendants)) {
    for (child in childNodes) yieldAll(child.descendants(shouldDescend))
  }
}

fun SyntaxNode.findFirstChild(type: SyntaxElementType): SyntaxNode? = childNodes.firstOrNull { it.type == type }

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = childNodes.firstOrNull(predicate)
