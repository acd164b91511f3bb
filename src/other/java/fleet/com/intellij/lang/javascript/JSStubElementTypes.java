/*
 * Holds the shared element-type constants that label JavaScript, TypeScript and related syntax
 * nodes, together with token sets grouping some of them and embedded-content types built from
 * dialect options. As interface fields they are implicitly public, static and final, and they are
 * created once, in declaration order, when the interface is first initialized. Each new call makes
 * a distinct object, so two constants given the same string are still different values. The
 * embedded-content initializers call DialectOptionHolder and JavaScriptSupportLoader, so those
 * classes must be usable during that initialization.
 */
package fleet.com.intellij.lang.javascript;

import fleet.com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import fleet.com.intellij.lang.javascript.types.JSEmbeddedExpressionElementType;
import fleet.com.intellij.lang.javascript.types.TypeScriptEmbeddedContentElementType;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.TokenSet;

public interface JSStubElementTypes {
  JSElementType FUNCTION_DECLARATION = new JSElementType("FUNCTION_DECLARATION");
  JSElementType PARAMETER_LIST = new JSElementType("PARAMETER_LIST");
  JSElementType FORMAL_PARAMETER = new JSElementType("FORMAL_PARAMETER");
  JSElementType VARIABLE = new JSElementType("VARIABLE");
  JSElementType ATTRIBUTE = new JSElementType("ATTRIBUTE");
  JSElementType ATTRIBUTE_NAME_VALUE_PAIR = new JSElementType("ATTRIBUTE_NAME_VALUE_PAIR");
  JSElementType ATTRIBUTE_LIST = new JSElementType("ATTRIBUTE_LIST");
  JSElementType PACKAGE_STATEMENT = new JSElementType("PACKAGE_STATEMENT");
  JSElementType IMPORT_STATEMENT = new JSElementType("IMPORT_STATEMENT");
  JSElementType CLASS = new JSElementType("CLASS");
  JSElementType EXTENDS_LIST = new JSElementType("EXTENDS_LIST");
  /**
   * The string passed reads EXTEND_LIST_MEMBER, without the S that the field name has;
   * ES6_EXTENDS_LIST below likewise carries ES6_EXTEND_LIST.
   */
  JSElementType EXTENDS_LIST_MEMBER = new JSElementType("EXTEND_LIST_MEMBER");
  JSElementType ES6_EXTENDS_LIST = new JSElementType("ES6_EXTEND_LIST");
  JSElementType IMPLEMENTS_LIST = new JSElementType("IMPLEMENTS_LIST");
  JSElementType USE_NAMESPACE_DIRECTIVE = new JSElementType("USE_NAMESPACE_DIRECTIVE");
  JSElementType INCLUDE_DIRECTIVE = new JSElementType("INCLUDE_DIRECTIVE");
  JSElementType NAMESPACE_DECLARATION = new JSElementType("NAMESPACE_DECLARATION");
  JSElementType TYPESCRIPT_CLASS = new JSElementType("TYPESCRIPT_CLASS");
  JSElementType TYPESCRIPT_CLASS_EXPRESSION = new JSElementType("TYPESCRIPT_CLASS_EXPRESSION");
  JSElementType TYPESCRIPT_INTERFACE = new JSElementType("TYPESCRIPT_INTERFACE");
  JSElementType TYPESCRIPT_ENUM = new JSElementType("TYPESCRIPT_ENUM");
  JSElementType TYPESCRIPT_TYPE_ALIAS = new JSElementType("TYPESCRIPT_TYPE_ALIAS");
  JSElementType TYPESCRIPT_MODULE = new JSElementType("TYPESCRIPT_MODULE");
  JSElementType CALL_SIGNATURE = new JSElementType("CALL_SIGNATURE");
  JSElementType FUNCTION_SIGNATURE = new JSElementType("FUNCTION_SIGNATURE");
  JSElementType TYPESCRIPT_FUNCTION = new JSElementType("TYPESCRIPT_FUNCTION");
  JSElementType TYPESCRIPT_FUNCTION_EXPRESSION = new JSElementType("TYPESCRIPT_FUNCTION_EXPRESSION");
  JSElementType TYPESCRIPT_FUNCTION_PROPERTY = new JSElementType("TYPESCRIPT_FUNCTION_PROPERTY");
  JSElementType ES6_DECORATOR = new JSElementType("ES6_DECORATOR");
  /**
   * Its string is NEW_EXPRESSION, the same as the NEW_EXPRESSION field below, yet it is a separate
   * instance, so identity checks tell the two apart while their printed names do not.
   */
  JSElementType TYPESCRIPT_NEW_EXPRESSION = new JSElementType("NEW_EXPRESSION");
  /**
   * The string is AS_EXPRESSION, without the TYPE_ prefix of the field name.
   */
  JSElementType TYPE_AS_EXPRESSION = new JSElementType("AS_EXPRESSION");
  JSElementType VAR_STATEMENT = new JSElementType("VAR_STATEMENT");
  JSElementType FUNCTION_EXPRESSION = new JSElementType("FUNCTION_EXPRESSION");
  JSElementType PROPERTY = new JSElementType("PROPERTY");
  JSElementType DEFINITION_EXPRESSION = new JSElementType("DEFINITION_EXPRESSION");
  JSElementType LITERAL_EXPRESSION = new JSElementType("LITERAL_EXPRESSION");
  JSElementType STRING_TEMPLATE_EXPRESSION = new JSElementType("STRING_TEMPLATE_EXPRESSION");
  JSElementType DOC_COMMENT = new JSElementType("DOC_COMMENT");
  JSElementType CALL_EXPRESSION = new JSElementType("CALL_EXPRESSION");
  JSElementType NEW_EXPRESSION = new JSElementType("NEW_EXPRESSION");
  /**
   * The string drops the _EXPRESSION suffix, here and for ARRAY_LITERAL_EXPRESSION.
   */
  JSElementType OBJECT_LITERAL_EXPRESSION = new JSElementType("OBJECT_LITERAL");
  JSElementType ARRAY_LITERAL_EXPRESSION = new JSElementType("ARRAY_LITERAL");
  JSElementType ASSIGNMENT_EXPRESSION = new JSElementType("ASSIGNMENT_EXPRESSION");
  JSElementType RETURN_STATEMENT = new JSElementType("RETURN_STATEMENT");
  /**
   * The string reads DESTRUCTURING_ASSIGNMENT, although the field name says element.
   */
  JSElementType DESTRUCTURING_ELEMENT = new JSElementType("DESTRUCTURING_ASSIGNMENT");
  JSElementType DESTRUCTURING_OBJECT = new JSElementType("DESTRUCTURING_OBJECT");
  JSElementType DESTRUCTURING_ARRAY = new JSElementType("DESTRUCTURING_ARRAY");
  JSElementType DESTRUCTURING_ARRAY_REST = new JSElementType("DESTRUCTURING_ARRAY_REST");
  JSElementType DESTRUCTURING_PROPERTY = new JSElementType("DESTRUCTURING_PROPERTY");
  JSElementType DESTRUCTURING_SHORTHANDED_PROPERTY = new JSElementType("DESTRUCTURING_SHORTHANDED_PROPERTY");
  JSElementType SPREAD_EXPRESSION = new JSElementType("SPREAD_EXPRESSION");
  /**
   * This must stay after both members it groups: if moved above them, the simple-name references
   * become illegal forward references and the file no longer compiles.
   */
  TokenSet DESTRUCTURING_PROPERTIES = TokenSet.create(DESTRUCTURING_PROPERTY, DESTRUCTURING_SHORTHANDED_PROPERTY);
  /**
   * The qualified name escapes the forward-reference check, so if this line moved above
   * ATTRIBUTE_LIST it would still compile but would read the field before initialization and pass
   * null to TokenSet.create. The set has a single member.
   */
  TokenSet ATTRIBUTE_LISTS = TokenSet.create(JSStubElementTypes.ATTRIBUTE_LIST);
  JSElementType DESTRUCTURING_PARAMETER = new JSElementType("DESTRUCTURING_PARAMETER");
  /**
   * The second argument is a distinguishing string; this constant and ES6_EMBEDDED_CONTENT share
   * the JSX-enabled options and differ only by that string, an empty one here versus ES6_.
   */
  IElementType EMBEDDED_CONTENT = new JSEmbeddedContentElementType(DialectOptionHolder.JS_WITH_JSX, "");
  /**
   * TypeScript dialects use the TypeScript subclass; TS and TSX differ in both the option holder
   * and the string.
   */
  IElementType TS_EMBEDDED_CONTENT = new TypeScriptEmbeddedContentElementType(DialectOptionHolder.TS, "TS_");
  IElementType TSX_EMBEDDED_CONTENT = new TypeScriptEmbeddedContentElementType(DialectOptionHolder.TSX, "TSX_");
  IElementType ES6_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(DialectOptionHolder.JS_WITH_JSX, "ES6_");
  /**
   * The options come from the ECMAScript 6 entry of JavaScriptSupportLoader rather than from
   * DialectOptionHolder, so that class is initialized here too; MOD_ES6_EMBEDDED_CONTENT uses the
   * same options with a different string.
   */
  IElementType MOD_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(
    JavaScriptSupportLoader.ECMA_SCRIPT_6.getOptionHolder(), "MOD_");
  IElementType MOD_ES6_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(
    JavaScriptSupportLoader.ECMA_SCRIPT_6.getOptionHolder(), "MOD_ES6_");
  IElementType MOD_TS_EMBEDDED_CONTENT = new TypeScriptEmbeddedContentElementType(
    JavaScriptSupportLoader.TYPESCRIPT.getOptionHolder(), "MOD_TS_");

  /**
   * Declared as IElementType, so callers see only that interface, although the object is a
   * JSElementType.
   */
  IElementType EMBEDDED_EXPRESSION = new JSElementType("EMBEDDED_EXPRESSION");
  JSElementType EMPTY_EXPRESSION = new JSElementType("EMPTY_EXPRESSION");
  JSElementType FUNCTION_PROPERTY = new JSElementType("FUNCTION_PROPERTY");

  /**
   * Both XML script types use the embedded-expression subclass, which takes only a name.
   */
  IElementType XML_JS_SCRIPT = new JSEmbeddedExpressionElementType("XML_JS_SCRIPT");
  IElementType XML_JS_GENERIC_ARG_SCRIPT = new JSEmbeddedExpressionElementType("XML_JS_GENERIC_ARG_SCRIPT");
  /**
   * Its string is written in the PsiElement(...) form, unlike every other string in this
   * interface.
   */
  JSElementType XML_ATTRIBUTE = new JSElementType("PsiElement(XML_ATTRIBUTE)");
}
