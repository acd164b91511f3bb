/*
 * Shared object that makes embedded script content in HTML use the ES6 embedded-content element
 * type.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.intellij.html.syntax.HtmlScriptContentProvider

object ES6ScriptContentProvider : HtmlScriptContentProvider {
    override val scriptElementType: SyntaxElementType = JSElementTypes.ES6_EMBEDDED_CONTENT
}
