/*
 * Adds element types for more ES6 syntax nodes, such as meta properties, bind, do and
 * tagged-template expressions, and with clauses. Because it extends ES6StubElementTypes, the
 * constants of that interface can also be reached under this name.
 */
package fleet.com.intellij.lang.ecmascript6;

import fleet.com.intellij.lang.javascript.JSElementType;
import fleet.com.intellij.psi.tree.IElementType;

public interface ES6ElementTypes extends ES6StubElementTypes {
  IElementType META_PROPERTY = new JSElementType("META_PROPERTY");
  IElementType BIND_EXPRESSION = new JSElementType("BIND_EXPRESSION");
  IElementType DO_EXPRESSION = new JSElementType("DO_EXPRESSION");
  /**
   * This constant hides the inherited IMPORT_CALL, so ES6ElementTypes.IMPORT_CALL is a different
   * object from ES6StubElementTypes.IMPORT_CALL even though both carry the same string.
   */
  IElementType IMPORT_CALL = new JSElementType("IMPORT_CALL");
  IElementType TAGGED_TEMPLATE_EXPRESSION = new JSElementType("TAGGED_TEMPLATE_EXPRESSION");
  IElementType WITH_CLAUSE = new JSElementType("WITH_CLAUSE");
  IElementType WITH_ENTRY = new JSElementType("WITH_ENTRY");
}
