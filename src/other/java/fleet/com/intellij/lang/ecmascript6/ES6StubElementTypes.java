/*
 * Declares element types for ES6 constructs as shared constants. Each is a distinct JSElementType,
 * created once when the interface is initialized. ES6ElementTypes extends this interface, so these
 * constants can also be reached through it. The fields keep the JSElementType type rather than
 * IElementType, so users get that class's members without casting.
 */
package fleet.com.intellij.lang.ecmascript6;

import fleet.com.intellij.lang.javascript.JSElementType;

public interface ES6StubElementTypes {
  JSElementType ES6_PROPERTY = new JSElementType("ES6_PROPERTY");
  JSElementType COMPUTED_NAME = new JSElementType("COMPUTED_NAME");
  JSElementType EXPORT_DEFAULT_ASSIGNMENT = new JSElementType("EXPORT_DEFAULT_ASSIGNMENT");
  /**
   * The string here, and for FIELD and CLASS_EXPRESSION, carries an ES6_ prefix that the field
   * name lacks. JSStubElementTypes also has a CLASS constant with the plain string CLASS, and the
   * two are separate objects.
   */
  JSElementType CLASS = new JSElementType("ES6_CLASS");
  JSElementType FIELD = new JSElementType("ES6_FIELD");
  JSElementType CLASS_EXPRESSION = new JSElementType("ES6_CLASS_EXPRESSION");
  JSElementType EXPORT_DECLARATION = new JSElementType("EXPORT_DECLARATION");
  JSElementType IMPORT_DECLARATION = new JSElementType("IMPORT_DECLARATION");
  JSElementType EXPORT_SPECIFIER_ALIAS = new JSElementType("EXPORT_SPECIFIER_ALIAS");
  JSElementType IMPORT_SPECIFIER_ALIAS = new JSElementType("IMPORT_SPECIFIER_ALIAS");
  JSElementType EXPORT_SPECIFIER = new JSElementType("EXPORT_SPECIFIER");
  JSElementType IMPORT_SPECIFIER = new JSElementType("IMPORT_SPECIFIER");
  JSElementType FROM_CLAUSE = new JSElementType("FROM_CLAUSE");
  JSElementType IMPORTED_BINDING = new JSElementType("IMPORTED_BINDING");
  JSElementType EXPORTED_DEFAULT_BINDING = new JSElementType("EXPORTED_DEFAULT_BINDING");
  JSElementType NAMED_IMPORTS = new JSElementType("NAMED_IMPORTS");
  JSElementType NAMESPACE_EXPORT = new JSElementType("NAMESPACE_EXPORT");
  JSElementType IMPORT_CALL = new JSElementType("IMPORT_CALL");
  JSElementType FIELD_STATEMENT = new JSElementType("FIELD_STATEMENT");
  JSElementType ASSIGNMENT_PROPERTY = new JSElementType("ASSIGNMENT_PROPERTY");
  JSElementType ES6_DECORATOR_DECLARATION = new JSElementType("ES6_DECORATOR_DECLARATION");
  JSElementType STATIC_BLOCK = new JSElementType("STATIC_BLOCK");
}
