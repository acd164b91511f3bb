// Stands in for the HTML syntax library's provider of the element type that a <script> body embedded in HTML parses to.
package fleet.com.intellij.html.syntax

import com.intellij.platform.syntax.SyntaxElementType

interface HtmlScriptContentProvider {
  val scriptElementType: SyntaxElementType
}
