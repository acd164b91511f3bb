/*
 * Supplies TS_EMBEDDED_CONTENT as the script element type for the HtmlScriptContentProvider
 * contract, as a single object holding only that constant.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.html.syntax.HtmlScriptContentProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes

object TypeScriptContentProvider: HtmlScriptContentProvider {
  override val scriptElementType: SyntaxElementType = JSElementTypes.TS_EMBEDDED_CONTENT
}
