/*
 * Tells HTML parsing to build embedded Flow script content as FLOW_EMBEDDED_CONTENT elements.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.intellij.html.syntax.HtmlScriptContentProvider
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes

object FlowJSScriptContentProvider : HtmlScriptContentProvider {
  override val scriptElementType: SyntaxElementType = JSElementTypes.FLOW_EMBEDDED_CONTENT
}
