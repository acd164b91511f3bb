/*
 * Supplies the element type for inline HTML scripts by returning the embedded-content constant
 * from JSElementTypes on every call.
 */
package fleet.com.intellij.javascript;

import fleet.com.intellij.lang.javascript.JSElementTypes;
import fleet.com.intellij.psi.tree.IElementType;

public class HtmlInlineScriptTokenTypesProvider implements fleet.com.intellij.lang.html.HtmlInlineScriptTokenTypesProvider {

  @Override
  public IElementType getElementType() {
    return JSElementTypes.EMBEDDED_CONTENT;
  }
}
