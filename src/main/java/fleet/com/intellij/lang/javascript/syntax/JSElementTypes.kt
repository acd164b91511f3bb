/*
 * Creates the JavaScript-family syntax element types once, as fields of a single object, and
 * groups them, with some TypeScript, Flow and token types, into sets used for membership tests on
 * a syntax tree. Each element type is a JSElementType built from a debug name. Each set is built
 * from fields already initialized above it, because the properties of a Kotlin object initialize
 * top to bottom. A set that named a field declared below it would hold null for that member, so
 * any new set must be placed after every field it uses. The embedded-content types come from two
 * private factory functions that derive the debug name from a prefix.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSElementTypes
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptElementTypes
import fleet.com.intellij.xml.syntax.XmlSyntaxTokenType

import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmField

object JSElementTypes {

  @JvmField
  val FUNCTION_DECLARATION = JSElementType("FUNCTION_DECLARATION")

  @JvmField
  val PARAMETER_LIST = JSElementType("PARAMETER_LIST")

  @JvmField
  val FORMAL_PARAMETER = JSElementType("FORMAL_PARAMETER")

  @JvmField
  val VARIABLE = JSElementType("VARIABLE")

  @JvmField
  val ATTRIBUTE = JSElementType("ATTRIBUTE")

  @JvmField
  val ATTRIBUTE_NAME_VALUE_PAIR = JSElementType("ATTRIBUTE_NAME_VALUE_PAIR")

  @JvmField
  val ATTRIBUTE_LIST = JSElementType("ATTRIBUTE_LIST")

  @JvmField
  val PACKAGE_STATEMENT = JSElementType("PACKAGE_STATEMENT")

  @JvmField
  val IMPORT_STATEMENT = JSElementType("IMPORT_STATEMENT")

  @JvmField
  val EXTENDS_LIST = JSElementType("EXTENDS_LIST")

  @JvmField
  val EXTENDS_LIST_MEMBER = JSElementType("EXTENDS_LIST_MEMBER")

  @JvmField
  val ES6_EXTENDS_LIST = JSElementType("ES6_EXTENDS_LIST")

  @JvmField
  val IMPLEMENTS_LIST = JSElementType("IMPLEMENTS_LIST")

  @JvmField
  val TYPESCRIPT_CLASS = JSElementType("TYPESCRIPT_CLASS")

  @JvmField
  val TYPESCRIPT_CLASS_EXPRESSION = JSElementType("TYPESCRIPT_CLASS_EXPRESSION")

  @JvmField
  val TYPESCRIPT_INTERFACE = JSElementType("TYPESCRIPT_INTERFACE")

  @JvmField
  val TYPESCRIPT_ENUM = JSElementType("TYPESCRIPT_ENUM")

  @JvmField
  val TYPESCRIPT_TYPE_ALIAS = JSElementType("TYPESCRIPT_TYPE_ALIAS")

  @JvmField
  val TYPESCRIPT_MODULE = JSElementType("TYPESCRIPT_MODULE")

  @JvmField
  val CALL_SIGNATURE = JSElementType("CALL_SIGNATURE")

  @JvmField
  val FUNCTION_SIGNATURE = JSElementType("FUNCTION_SIGNATURE")

  @JvmField
  val TYPESCRIPT_FUNCTION = JSElementType("TYPESCRIPT_FUNCTION")

  @JvmField
  val TYPESCRIPT_FUNCTION_EXPRESSION = JSElementType("TYPESCRIPT_FUNCTION_EXPRESSION")

  @JvmField
  val TYPESCRIPT_FUNCTION_PROPERTY = JSElementType("TYPESCRIPT_FUNCTION_PROPERTY")

  @JvmField
  val ES6_DECORATOR = JSElementType("ES6_DECORATOR")

  @JvmField
  val TYPESCRIPT_NEW_EXPRESSION = JSElementType("TYPESCRIPT_NEW_EXPRESSION")

  @JvmField
  val VAR_STATEMENT = JSElementType("VAR_STATEMENT")

  @JvmField
  val FUNCTION_EXPRESSION = JSElementType("FUNCTION_EXPRESSION")

  @JvmField
  val PROPERTY = JSElementType("PROPERTY")

  @JvmField
  val DEFINITION_EXPRESSION = JSElementType("DEFINITION_EXPRESSION")

  @JvmField
  val LITERAL_EXPRESSION = JSElementType("LITERAL_EXPRESSION")

  @JvmField
  val STRING_TEMPLATE_EXPRESSION = JSElementType("STRING_TEMPLATE_EXPRESSION")

  @JvmField
  val DOC_COMMENT = JSElementType("DOC_COMMENT")

  @JvmField
  val CALL_EXPRESSION = JSElementType("CALL_EXPRESSION")

  @JvmField
  val NEW_EXPRESSION = JSElementType("NEW_EXPRESSION")

  /**
   * The debug name is "OBJECT_LITERAL", not the field name, so anything that reads or matches
   * types by their debug name sees that string.
   */
  @JvmField
  val OBJECT_LITERAL_EXPRESSION = JSElementType("OBJECT_LITERAL")

  @JvmField
  val ARRAY_LITERAL_EXPRESSION = JSElementType("ARRAY_LITERAL")

  @JvmField
  val ASSIGNMENT_EXPRESSION = JSElementType("ASSIGNMENT_EXPRESSION")

  @JvmField
  val RETURN_STATEMENT = JSElementType("RETURN_STATEMENT")

  @JvmField
  val DESTRUCTURING_ELEMENT = JSElementType("DESTRUCTURING_ELEMENT")

  @JvmField
  val DESTRUCTURING_OBJECT = JSElementType("DESTRUCTURING_OBJECT")

  @JvmField
  val DESTRUCTURING_ARRAY = JSElementType("DESTRUCTURING_ARRAY")

  @JvmField
  val DESTRUCTURING_ARRAY_REST = JSElementType("DESTRUCTURING_ARRAY_REST")

  @JvmField
  val DESTRUCTURING_PROPERTY = JSElementType("DESTRUCTURING_PROPERTY")

  @JvmField
  val DESTRUCTURING_SHORTHANDED_PROPERTY = JSElementType("DESTRUCTURING_SHORTHANDED_PROPERTY")

  @JvmField
  val SPREAD_EXPRESSION = JSElementType("SPREAD_EXPRESSION")

  /**
   * The debug name is "AS_EXPRESSION", without the TYPE_ prefix the field carries.
   */
  @JvmField
  val TYPE_AS_EXPRESSION = JSElementType("AS_EXPRESSION")

  @JvmField
  val DESTRUCTURING_PARAMETER = JSElementType("DESTRUCTURING_PARAMETER")

  /**
   * Fallback dialect for the embedded-content factories when a caller passes null, as
   * MOD_EMBEDDED_CONTENT does.
   */
  private val defaultLanguage: JSLanguageDialect.ECMAScript6 = JSLanguageDialect.ECMAScript6

  // The lazy parser needs the element type it belongs to, so it gets a holder that is filled in right after creation.
  private fun JSEmbeddedContentElementType(dialect: JSLanguageDialect?, prefix: String): SyntaxElementType {
    // The reference is set and read in the same call, so the !! on the return cannot fail.
    val result = AtomicReference<SyntaxElementType?>()
    // A null dialect resolves to defaultLanguage (ECMAScript6). The resulting type's name depends
    // only on the prefix.
    val actualDialect: JSLanguageDialect = if (dialect != null) dialect else defaultLanguage
    result.set(JSElementType(prefix + "EMBEDDED_CONTENT")) // parsed with the enclosing file, not on its own
    return result.get()!!
  }

  /**
   * Builds the element type the same way as JSEmbeddedContentElementType. The name is prefix +
   * "EMBEDDED_CONTENT", so "TSX_" gives "TSX_EMBEDDED_CONTENT". The block-statement kind and the
   * dialect do not affect that name.
   */
  private fun TypeScriptEmbeddedContentElementType(
    dialect: JSLanguageDialect?,
    blockStatements: JSBlockStatements,
    prefix: String
  ): SyntaxElementType {
    val result = AtomicReference<SyntaxElementType?>()
    val actualDialect: JSLanguageDialect = if (dialect != null) dialect else defaultLanguage
    result.set(JSElementType(prefix + "EMBEDDED_CONTENT")) // parsed with the enclosing file, not on its own
    return result.get()!!
  }

  /**
   * An empty prefix yields the plain name "EMBEDDED_CONTENT". Each other prefix must stay distinct
   * so that no two of these types share a debug name.
   */
  @JvmField
  val EMBEDDED_CONTENT = JSEmbeddedContentElementType(JSLanguageDialect.JavaScript, "")

  @JvmField
  val TS_EMBEDDED_CONTENT = TypeScriptEmbeddedContentElementType(JSLanguageDialect.TypeScript, JSBlockStatements.TS, "TS_")

  @JvmField
  val TSX_EMBEDDED_CONTENT = TypeScriptEmbeddedContentElementType(JSLanguageDialect.TypeScriptJSX, JSBlockStatements.TSX, "TSX_")

  @JvmField
  val ES6_EMBEDDED_CONTENT = JSEmbeddedContentElementType(JSLanguageDialect.ECMAScript6, "ES6_")

  @JvmField
  val FLOW_EMBEDDED_CONTENT = JSEmbeddedContentElementType(JSLanguageDialect.FlowJS, "FLOW_")

  /**
   * Passes a null dialect, which the factory resolves to defaultLanguage. Its name is
   * "MOD_EMBEDDED_CONTENT".
   */
  @JvmField
  val MOD_EMBEDDED_CONTENT = JSEmbeddedContentElementType(null, "MOD_")

  /**
   * The MOD_ variants repeat the dialect and block-statement arguments of their plain counterparts
   * and differ only in the name prefix. For example, "MOD_TS_" gives "MOD_TS_EMBEDDED_CONTENT".
   */
  @JvmField
  val MOD_TS_EMBEDDED_CONTENT = TypeScriptEmbeddedContentElementType(JSLanguageDialect.TypeScript, JSBlockStatements.TS, "MOD_TS_")

  @JvmField
  val MOD_TSX_EMBEDDED_CONTENT = TypeScriptEmbeddedContentElementType(JSLanguageDialect.TypeScriptJSX, JSBlockStatements.TSX, "MOD_TSX_")

  @JvmField
  val MOD_ES6_EMBEDDED_CONTENT = JSEmbeddedContentElementType(JSLanguageDialect.ECMAScript6, "MOD_ES6_")

  @JvmField
  val MOD_FLOW_EMBEDDED_CONTENT = JSEmbeddedContentElementType(JSLanguageDialect.FlowJS, "MOD_FLOW_")

  @JvmField
  val EMBEDDED_EXPRESSION = JSElementType("EMBEDDED_EXPRESSION")

  @JvmField
  val EMPTY_EXPRESSION = JSElementType("EMPTY_EXPRESSION")

  @JvmField
  val FUNCTION_PROPERTY = JSElementType("FUNCTION_PROPERTY")

  @JvmField
  val XML_JS_SCRIPT = JSElementType("XML_JS_SCRIPT")

  @JvmField
  val XML_JS_GENERIC_ARG_SCRIPT = JSElementType("XML_JS_GENERIC_ARG_SCRIPT")

  @JvmField
  val XML_ATTRIBUTE = JSElementType("XML_ATTRIBUTE")

  @JvmField
  val COMPUTED_NAME = JSElementType("COMPUTED_NAME")

  @JvmField
  val EXPORT_DEFAULT_ASSIGNMENT = JSElementType("EXPORT_DEFAULT_ASSIGNMENT")

  @JvmField
  val CLASS = JSElementType("CLASS")

  @JvmField
  val FIELD = JSElementType("FIELD")

  @JvmField
  val CLASS_EXPRESSION = JSElementType("CLASS_EXPRESSION")

  @JvmField
  val EXPORT_DECLARATION = JSElementType("EXPORT_DECLARATION")

  @JvmField
  val IMPORT_DECLARATION = JSElementType("IMPORT_DECLARATION")

  @JvmField
  val EXPORT_SPECIFIER_ALIAS = JSElementType("EXPORT_SPECIFIER_ALIAS")

  @JvmField
  val IMPORT_SPECIFIER_ALIAS = JSElementType("IMPORT_SPECIFIER_ALIAS")

  @JvmField
  val EXPORT_SPECIFIER = JSElementType("EXPORT_SPECIFIER")

  @JvmField
  val IMPORT_SPECIFIER = JSElementType("IMPORT_SPECIFIER")

  @JvmField
  val FROM_CLAUSE = JSElementType("FROM_CLAUSE")

  @JvmField
  val IMPORTED_BINDING = JSElementType("IMPORTED_BINDING")

  @JvmField
  val EXPORTED_DEFAULT_BINDING = JSElementType("EXPORTED_DEFAULT_BINDING")

  @JvmField
  val NAMED_IMPORTS = JSElementType("NAMED_IMPORTS")

  @JvmField
  val NAMESPACE_EXPORT = JSElementType("NAMESPACE_EXPORT")

  @JvmField
  val IMPORT_CALL = JSElementType("IMPORT_CALL")

  @JvmField
  val FIELD_STATEMENT = JSElementType("FIELD_STATEMENT")

  @JvmField
  val ES6_DECORATOR_DECLARATION = JSElementType("ES6_DECORATOR_DECLARATION")

  @JvmField
  val STATIC_BLOCK = JSElementType("STATIC_BLOCK")

  @JvmField
  val XML_TEXT = JSElementType("XML_TEXT")

  @JvmField
  val XML_ATTRIBUTE_VALUE = JSElementType("XML_ATTRIBUTE_VALUE")

  @JvmField
  val ARGUMENT_LIST = JSElementType("ARGUMENT_LIST")

  @JvmField
  val E4X_FILTER_QUERY_ARGUMENT_LIST = JSElementType("E4X_FILTER_QUERY_ARGUMENT_LIST")

  @JvmField
  val E4X_NAMESPACE_REFERENCE = JSElementType("E4X_NAMESPACE_REFERENCE")

  @JvmField
  val SUPER_EXPRESSION = JSElementType("SUPER_EXPRESSION")

  @JvmField
  val GENERIC_SIGNATURE = JSElementType("GENERIC_SIGNATURE")

  @JvmField
  val CONDITIONAL_COMPILE_VARIABLE_REFERENCE = JSElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE")

  @JvmField
  val BLOCK_STATEMENT_EAGER = JSElementType("BLOCK_STATEMENT_EAGER")

  @JvmField
  val LABELED_STATEMENT = JSElementType("LABELED_STATEMENT")

  @JvmField
  val EXPRESSION_STATEMENT = JSElementType("EXPRESSION_STATEMENT")

  @JvmField
  val DEBUGGER_STATEMENT = JSElementType("DEBUGGER_STATEMENT")

  @JvmField
  val EMPTY_STATEMENT = JSElementType("EMPTY_STATEMENT")

  @JvmField
  val IF_STATEMENT = JSElementType("IF_STATEMENT")

  @JvmField
  val CONTINUE_STATEMENT = JSElementType("CONTINUE_STATEMENT")

  @JvmField
  val BREAK_STATEMENT = JSElementType("BREAK_STATEMENT")

  @JvmField
  val WITH_STATEMENT = JSElementType("WITH_STATEMENT")

  @JvmField
  val THROW_STATEMENT = JSElementType("THROW_STATEMENT")

  @JvmField
  val TRY_STATEMENT = JSElementType("TRY_STATEMENT")

  @JvmField
  val CATCH_BLOCK = JSElementType("CATCH_BLOCK")

  @JvmField
  val CASE_CLAUSE = JSElementType("CASE_CLAUSE")

  @JvmField
  val SWITCH_STATEMENT = JSElementType("SWITCH_STATEMENT")

  @JvmField
  val FOR_STATEMENT = JSElementType("FOR_STATEMENT")

  @JvmField
  val FOR_IN_STATEMENT = JSElementType("FOR_IN_STATEMENT")

  @JvmField
  val WHILE_STATEMENT = JSElementType("WHILE_STATEMENT")

  @JvmField
  val DOWHILE_STATEMENT = JSElementType("DOWHILE_STATEMENT")

  @JvmField
  val THIS_EXPRESSION = JSElementType("THIS_EXPRESSION")

  @JvmField
  val REFERENCE_EXPRESSION = JSElementType("REFERENCE_EXPRESSION")

  @JvmField
  val XML_LITERAL_EXPRESSION = JSElementType("XML_LITERAL_EXPRESSION")

  @JvmField
  val JSX_XML_LITERAL_EXPRESSION = JSElementType("JSX_XML_LITERAL_EXPRESSION")

  /**
   * Covers both the XML literal form and the JSX form, so one membership check handles either.
   * EXPRESSIONS flattens this set in.
   */
  @JvmField
  val XML_LITERALS = syntaxElementTypeSetOf(
    XML_LITERAL_EXPRESSION, JSX_XML_LITERAL_EXPRESSION
  )

  @JvmField
  val PARENTHESIZED_EXPRESSION = JSElementType("PARENTHESIZED_EXPRESSION")

  @JvmField
  val YIELD_EXPRESSION = JSElementType("YIELD_EXPRESSION")

  @JvmField
  val CONDITIONAL_EXPRESSION = JSElementType("CONDITIONAL_EXPRESSION")

  @JvmField
  val BINARY_EXPRESSION = JSElementType("BINARY_EXPRESSION")

  @JvmField
  val PREFIX_EXPRESSION = JSElementType("PREFIX_EXPRESSION")

  @JvmField
  val THROW_EXPRESSION = JSElementType("THROW_EXPRESSION")

  @JvmField
  val POSTFIX_EXPRESSION = JSElementType("POSTFIX_EXPRESSION")

  @JvmField
  val COMMA_EXPRESSION = JSElementType("COMMA_EXPRESSION")

  /**
   * Groups the plain and TypeScript new-expression types. EXPRESSIONS includes this whole set.
   */
  @JvmField
  val NEW_EXPRESSIONS = syntaxElementTypeSetOf(
    NEW_EXPRESSION, TYPESCRIPT_NEW_EXPRESSION
  )

  @JvmField
  val INDEXED_PROPERTY_ACCESS_EXPRESSION = JSElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION")

  @JvmField
  val TYPE_ASSERTION = JSElementType("TYPE_ASSERTION")

  @JvmField
  val TYPE_SATISFIES_EXPRESSION = JSElementType("TYPE_SATISFIES_EXPRESSION")

  @JvmField
  val PIPE_EXPRESSION = JSElementType("PIPE_EXPRESSION")

  @JvmField
  val NOT_NULL_EXPRESSION = JSElementType("NOT_NULL_EXPRESSION")

  @JvmField
  val OUTER_LANGUAGE_ELEMENT_EXPRESSION = JSElementType("OUTER_LANGUAGE_ELEMENT_EXPRESSION")

  @JvmField
  val EXPRESSION_WITH_TYPE_ARGUMENTS = JSElementType("EXPRESSION_WITH_TYPE_ARGUMENTS")

  @JvmField
  val META_PROPERTY = JSElementType("META_PROPERTY")

  @JvmField
  val BIND_EXPRESSION = JSElementType("BIND_EXPRESSION")

  @JvmField
  val DO_EXPRESSION = JSElementType("DO_EXPRESSION")

  @JvmField
  val TAGGED_TEMPLATE_EXPRESSION = JSElementType("TAGGED_TEMPLATE_EXPRESSION")

  @JvmField
  val WITH_CLAUSE = JSElementType("WITH_CLAUSE")

  @JvmField
  val WITH_ENTRY = JSElementType("WITH_ENTRY")

  @JvmField
  val DESTRUCTURING_CONTAINERS = syntaxElementTypeSetOf(
    DESTRUCTURING_OBJECT, DESTRUCTURING_ARRAY
  )

  /**
   * Contains every member of ES6_CLASS_FIELDS plus the plain and TypeScript variable types. A
   * check against this set therefore accepts both class fields and ordinary variables.
   */
  @JvmField
  val BODY_VARIABLES = syntaxElementTypeSetOf(
    VARIABLE, TypeScriptElementTypes.TYPESCRIPT_VARIABLE,
    FIELD, TypeScriptElementTypes.TYPESCRIPT_FIELD, TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD
  )

  /**
   * Limited to field kinds: the plain class field, the TypeScript field and the TypeScript enum
   * field.
   */
  @JvmField
  val ES6_CLASS_FIELDS = syntaxElementTypeSetOf(
    FIELD, TypeScriptElementTypes.TYPESCRIPT_FIELD, TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD
  )

  /**
   * Covers the plain, TypeScript and Flow class-expression types. The plain and TypeScript ones,
   * together with the Flow one, are also listed directly in EXPRESSIONS.
   */
  @JvmField
  val CLASS_EXPRESSIONS = syntaxElementTypeSetOf(
    CLASS_EXPRESSION, TYPESCRIPT_CLASS_EXPRESSION, FlowJSElementTypes.FLOW_JS_CLASS_EXPRESSION
  )

  /**
   * ES6_DECORATOR_DECLARATION is grouped here with the function declarations. Through FUNCTIONS,
   * it also counts as a function.
   */
  @JvmField
  val FUNCTION_DECLARATIONS = syntaxElementTypeSetOf(
    FUNCTION_DECLARATION,
    TYPESCRIPT_FUNCTION,
    FlowJSElementTypes.FLOW_JS_FUNCTION,
    ES6_DECORATOR_DECLARATION
  )

  @JvmField
  val FUNCTION_EXPRESSIONS = syntaxElementTypeSetOf(
    FUNCTION_EXPRESSION,
    TYPESCRIPT_FUNCTION_EXPRESSION,
    FlowJSElementTypes.FLOW_JS_FUNCTION_EXPRESSION,
  )

  @JvmField
  val FUNCTION_PROPERTIES = syntaxElementTypeSetOf(
    FUNCTION_PROPERTY, TYPESCRIPT_FUNCTION_PROPERTY
  )

  /**
   * Union of the declaration, expression and property sets. A type in any of the three is a
   * member, and the result is a new combined set, not a view of the three.
   */
  @JvmField
  val FUNCTIONS = flattenSyntaxElementTypeSets(
    FUNCTION_DECLARATIONS,
    FUNCTION_EXPRESSIONS,
    FUNCTION_PROPERTIES
  )

  /**
   * The union of a flat list with FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS and XML_LITERALS. Function
   * declarations and function properties are not in it. For example,
   * TYPESCRIPT_FUNCTION_EXPRESSION is a member through FUNCTION_EXPRESSIONS, while
   * TYPESCRIPT_FUNCTION is not. EMPTY_EXPRESSION and OUTER_LANGUAGE_ELEMENT_EXPRESSION are
   * members, so placeholder nodes pass an expression check.
   */
  @JvmField
  val EXPRESSIONS = flattenSyntaxElementTypeSets(
    syntaxElementTypeSetOf(
      THIS_EXPRESSION,
      REFERENCE_EXPRESSION,
      LITERAL_EXPRESSION,
      PARENTHESIZED_EXPRESSION,
      ARRAY_LITERAL_EXPRESSION,
      OBJECT_LITERAL_EXPRESSION,
      ASSIGNMENT_EXPRESSION,
      CONDITIONAL_EXPRESSION,
      BINARY_EXPRESSION,
      PREFIX_EXPRESSION,
      THROW_EXPRESSION,
      POSTFIX_EXPRESSION,
      COMMA_EXPRESSION,
      INDEXED_PROPERTY_ACCESS_EXPRESSION,
      PIPE_EXPRESSION,
      CALL_EXPRESSION,
      DEFINITION_EXPRESSION,
      SUPER_EXPRESSION,
      STRING_TEMPLATE_EXPRESSION,
      TYPE_ASSERTION,
      YIELD_EXPRESSION,
      CLASS_EXPRESSION,
      META_PROPERTY,
      DO_EXPRESSION,
      TYPE_AS_EXPRESSION,
      TYPE_SATISFIES_EXPRESSION,
      NOT_NULL_EXPRESSION,
      TYPESCRIPT_CLASS_EXPRESSION,
      FlowJSElementTypes.TYPE_CAST,
      FlowJSElementTypes.FLOW_JS_CLASS_EXPRESSION,
      BIND_EXPRESSION,
      SPREAD_EXPRESSION,
      IMPORT_CALL,
      TAGGED_TEMPLATE_EXPRESSION,
      EMPTY_EXPRESSION,
      OUTER_LANGUAGE_ELEMENT_EXPRESSION,
      EXPRESSION_WITH_TYPE_ARGUMENTS
    ),
    FUNCTION_EXPRESSIONS,
    NEW_EXPRESSIONS,
    XML_LITERALS
  )

  /**
   * Matches a parameter list from either the plain or the TypeScript element types.
   */
  @JvmField
  val PARAMETER_LISTS = syntaxElementTypeSetOf(
    PARAMETER_LIST, TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST
  )

  @JvmField
  val EXTENDS_LISTS = syntaxElementTypeSetOf(EXTENDS_LIST, ES6_EXTENDS_LIST)

  /**
   * Equals EXTENDS_LISTS with IMPLEMENTS_LIST added. Code that only wants superclass lists should
   * use EXTENDS_LISTS.
   */
  @JvmField
  val EXTENDS_IMPLEMENTS_LISTS = syntaxElementTypeSetOf(
    EXTENDS_LIST, ES6_EXTENDS_LIST, IMPLEMENTS_LIST
  )

  /**
   * Besides the plain var statement, counts class field statements and TypeScript enum field
   * statements as variable statements.
   */
  @JvmField
  val VAR_STATEMENTS = syntaxElementTypeSetOf(
    VAR_STATEMENT, FIELD_STATEMENT, TypeScriptElementTypes.ENUM_FIELD_STATEMENT
  )

  /**
   * Holds token types, not composite element types: the two tokens that can separate a reference
   * qualifier from the name after it.
   */
  @JvmField
  val REFERENCE_QUALIFIER_DELIMITERS = syntaxElementTypeSetOf(
    JSTokenTypes.DOT, JSTokenTypes.ELVIS
  )

  @JvmField
  val EXPORT_ASSIGNMENTS = syntaxElementTypeSetOf(
    EXPORT_DEFAULT_ASSIGNMENT, TypeScriptElementTypes.EXPORT_ASSIGNMENT, FlowJSElementTypes.DECLARE_EXPORT_DECLARATION
  )

  /**
   * Built from the token set with the plus operator, so EQ is added to the compound assignment
   * operators. If EQ is already present, set semantics leave the result unchanged.
   */
  @JvmField
  val ASSIGNMENT_OPERATIONS = JSTokenTypes.ASSIGNMENT_OPERATIONS + JSTokenTypes.EQ

  /**
   * Extends the parser's whitespace tokens with the XML tag whitespace token and the XML module's
   * real-whitespace type. Whitespace inside embedded XML is then matched along with ordinary
   * whitespace.
   */
  @JvmField
  val WHITE_SPACES = flattenSyntaxElementTypeSets(
    JSTokenTypes.PARSER_WHITE_SPACE_TOKENS,
    syntaxElementTypeSetOf(JSTokenTypes.XML_TAG_WHITE_SPACE, XmlSyntaxTokenType.XML_REAL_WHITE_SPACE)
  )

  /**
   * Mostly token types, but XML_JS_GENERIC_ARG_SCRIPT and XML_JS_SCRIPT are element types declared
   * in this object. Both appear above this set, so they are already initialized when it is built.
   */
  @JvmField
  val XML_TOKENS = syntaxElementTypeSetOf(
    JSTokenTypes.XML_START_TAG_START,
    JSTokenTypes.XML_START_TAG_LIST,
    JSTokenTypes.XML_END_TAG_LIST,
    JSTokenTypes.XML_END_TAG_START,
    JSTokenTypes.XML_EMPTY_TAG_END,
    JSTokenTypes.XML_NAME,
    JSTokenTypes.XML_TAG_NAME,
    XML_JS_GENERIC_ARG_SCRIPT,
    JSTokenTypes.XML_ATTR_EQUAL,
    JSTokenTypes.XML_ATTR_VALUE,
    JSTokenTypes.XML_ATTR_VALUE_START,
    JSTokenTypes.XML_ATTR_VALUE_END,
    JSTokenTypes.XML_TAG_END,
    XML_JS_SCRIPT,
    JSTokenTypes.XML_TAG_CONTENT,
    JSTokenTypes.XML_STYLE_COMMENT,
    JSTokenTypes.XML_ENTITY_REF,
    JSTokenTypes.XML_TAG_WHITE_SPACE,
    JSTokenTypes.XML_LBRACE,
    JSTokenTypes.XML_RBRACE
  )

  /**
   * Besides true comment tokens and DOC_COMMENT, this set holds the CDATA start and end markers,
   * XML_TAG_WHITE_SPACE and JSP_TEXT. Any code that skips COMMENTS skips those too.
   * XML_TAG_WHITE_SPACE is also in WHITE_SPACES.
   */
  @JvmField
  val COMMENTS = syntaxElementTypeSetOf(
    JSTokenTypes.END_OF_LINE_COMMENT, DOC_COMMENT, JSTokenTypes.C_STYLE_COMMENT, JSTokenTypes.XML_STYLE_COMMENT, JSTokenTypes.CDATA_START, JSTokenTypes.CDATA_END, JSTokenTypes.XML_STYLE_COMMENT_START, JSTokenTypes.XML_TAG_WHITE_SPACE, JSTokenTypes.JSP_TEXT
  )

  /**
   * Built from PARSER_WHITE_SPACE_TOKENS, not from WHITE_SPACES. The XML real-whitespace type is
   * therefore a member only if that token set already holds it. The XML tag whitespace token is a
   * member either way, through COMMENTS.
   */
  @JvmField
  val COMMENTS_AND_WHITESPACES = JSTokenTypes.PARSER_WHITE_SPACE_TOKENS + COMMENTS
}
