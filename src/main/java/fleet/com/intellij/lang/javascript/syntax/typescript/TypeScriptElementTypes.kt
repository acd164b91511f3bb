/*
 * Declares the TypeScript syntax node kinds as shared element types and groups them, together with
 * kinds from JSElementTypes and FlowJSElementTypes, into sets for membership checks. Each kind is
 * built by TSElementType, which forwards to JSElementType; no call here passes a lazy parser, so
 * each gets null. Object properties initialize in declaration order, so the individual kinds come
 * first and every set follows the fields it lists. TYPE_MEMBERS also depends on
 * CALLABLE_TYPE_MEMBERS above it.
 */
package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSElementTypes

/**
 * Holds every kind as a property of one object, initialized once on first access, so all callers
 * share the same instances.
 */
object TypeScriptElementTypes {

  @JvmField
  val TYPESCRIPT_VARIABLE = TSElementType("TYPESCRIPT_VARIABLE")
  @JvmField
  val TYPESCRIPT_FIELD = TSElementType("TYPESCRIPT_FIELD")
  @JvmField
  val TYPESCRIPT_ENUM_FIELD = TSElementType("TYPESCRIPT_ENUM_FIELD")
  @JvmField
  val TYPESCRIPT_PARAMETER = TSElementType("TYPESCRIPT_PARAMETER")
  /**
   * The name string carries a TYPESCRIPT_ prefix that the property name lacks, which keeps it
   * apart from JSElementTypes.IMPORT_STATEMENT; TYPESCRIPT_IMPORTS holds both.
   */
  @JvmField
  val IMPORT_STATEMENT = TSElementType("TYPESCRIPT_IMPORT_STATEMENT")
  @JvmField
  val OBJECT_TYPE = TSElementType("OBJECT_TYPE")
  @JvmField
  val TUPLE_TYPE = TSElementType("TUPLE_TYPE")
  @JvmField
  val THIS_TYPE = TSElementType("THIS_TYPE")
  @JvmField
  val UNION_OR_INTERSECTION_TYPE = TSElementType("UNION_OR_INTERSECTION_TYPE")
  @JvmField
  val CONDITIONAL_TYPE = TSElementType("CONDITIONAL_TYPE")
  @JvmField
  val INFER_TYPE = TSElementType("INFER_TYPE")
  @JvmField
  val CONST_TYPE = TSElementType("CONST_TYPE")
  @JvmField
  val PROPERTY_SIGNATURE = TSElementType("PROPERTY_SIGNATURE")
  @JvmField
  val TYPE_PARAMETER_LIST = TSElementType("TYPE_PARAMETER_LIST")
  @JvmField
  val TYPE_PARAMETER = TSElementType("TYPE_PARAMETER")
  @JvmField
  val SINGLE_TYPE = TSElementType("SINGLE_TYPE")
  @JvmField
  val TYPE_ARGUMENT_LIST = TSElementType("TYPE_ARGUMENT_LIST")
  @JvmField
  val TSX_TAG_TYPE_ARGUMENTS_LIST = TSElementType("TSX_TAG_TYPE_ARGUMENTS_LIST")
  @JvmField
  val IMPLICIT_MODULE = TSElementType("IMPLICIT_MODULE")
  @JvmField
  val EXPORT_ASSIGNMENT = TSElementType("EXPORT_ASSIGNMENT")
  @JvmField
  val INDEX_SIGNATURE = TSElementType("INDEX_SIGNATURE")
  @JvmField
  val TYPE_PREDICATE = TSElementType("TYPE_PREDICATE")
  @JvmField
  val ARRAY_TYPE = TSElementType("ARRAY_TYPE")
  @JvmField
  val STRING_LITERAL_TYPE = TSElementType("STRING_LITERAL_TYPE")
  @JvmField
  val NUMBER_LITERAL_TYPE = TSElementType("NUMBER_LITERAL_TYPE")
  @JvmField
  val BOOLEAN_LITERAL_TYPE = TSElementType("BOOLEAN_LITERAL_TYPE")
  @JvmField
  val TYPEOF_TYPE = TSElementType("TYPEOF_TYPE")
  @JvmField
  val FUNCTION_TYPE = TSElementType("FUNCTION_TYPE")
  @JvmField
  val TYPE_OPERATOR_TYPE = TSElementType("TYPE_OPERATOR_TYPE")
  @JvmField
  val AWAITED_TYPE = TSElementType("AWAITED_TYPE")
  @JvmField
  val NAMED_GENERIC_ARGUMENT_TYPE = TSElementType("NAMED_GENERIC_ARGUMENT_TYPE")
  @JvmField
  val INDEXED_ACCESS_TYPE = TSElementType("INDEXED_ACCESS_TYPE")
  @JvmField
  val MAPPED_TYPE = TSElementType("MAPPED_TYPE")
  @JvmField
  val PARENTHESIZED_TYPE = TSElementType("PARENTHESIZED_TYPE")
  @JvmField
  val MAPPED_TYPE_PARAMETER = TSElementType("MAPPED_TYPE_PARAMETER")
  @JvmField
  val EXTERNAL_MODULE_REFERENCE = TSElementType("EXTERNAL_MODULE_REFERENCE")
  @JvmField
  val ENTITY_NAME = TSElementType("ENTITY_NAME")
  @JvmField
  val TYPESCRIPT_PARAMETER_LIST = TSElementType("TYPESCRIPT_PARAMETER_LIST")
  @JvmField
  val TYPESCRIPT_GLOBAL_MODULE_EXPORT = TSElementType("TYPESCRIPT_GLOBAL_MODULE_EXPORT")
  @JvmField
  val TYPE_PARAMETER_DEFAULT = TSElementType("TYPE_PARAMETER_DEFAULT")
  @JvmField
  val TYPE_PARAMETER_CONSTRAINT = TSElementType("TYPE_PARAMETER_CONSTRAINT")
  @JvmField
  val TUPLE_MEMBER_ELEMENT = TSElementType("TUPLE_MEMBER_ELEMENT")
  @JvmField
  val ENUM_FIELD_STATEMENT = TSElementType("ENUM_FIELD_STATEMENT")
  @JvmField
  val TEMPLATE_LITERAL_TYPE = TSElementType("TEMPLATE_LITERAL_TYPE")

  /**
   * The JSDOC_ kinds below are built the same way, but none of them belongs to any of the sets at
   * the end of this object.
   */
  @JvmField
  val JSDOC_FUNCTION_TYPE_PARAMETER = TSElementType("JSDOC_FUNCTION_TYPE_PARAMETER")
  @JvmField
  val JSDOC_FUNCTION_TYPE = TSElementType("JSDOC_FUNCTION_TYPE")
  @JvmField
  val JSDOC_DECORATED_TYPE = TSElementType("JSDOC_DECORATED_TYPE")
  @JvmField
  val JSDOC_TUPLE_TYPE = TSElementType("JSDOC_TUPLE_TYPE")
  @JvmField
  val JSDOC_PROPERTY_SIGNATURE = TSElementType("JSDOC_PROPERTY_SIGNATURE")
  @JvmField
  val JSDOC_SINGLE_TYPE = TSElementType("JSDOC_SINGLE_TYPE")

  /**
   * Holds the call and function signature kinds from JSElementTypes and FlowJSElementTypes;
   * TYPE_MEMBERS is built from this set, so it must stay declared first.
   */
  @JvmField
  val CALLABLE_TYPE_MEMBERS = syntaxElementTypeSetOf(
    JSElementTypes.CALL_SIGNATURE,
    JSElementTypes.FUNCTION_SIGNATURE,
    FlowJSElementTypes.FLOW_FUNCTION_SIGNATURE
  )
  /**
   * plus yields a new set with the three callable kinds and the two signature kinds listed here,
   * five in all.
   */
  @JvmField
  val TYPE_MEMBERS = CALLABLE_TYPE_MEMBERS.plus(
    syntaxElementTypeSetOf(
      INDEX_SIGNATURE,
      PROPERTY_SIGNATURE
    ))

  @JvmField
  val TYPESCRIPT_IMPORTS = syntaxElementTypeSetOf(JSElementTypes.IMPORT_STATEMENT, IMPORT_STATEMENT)

  /**
   * Lists 21 type-node kinds; TEMPLATE_LITERAL_TYPE and the JSDOC_ kinds are not among them, so a
   * membership test on this set is false for those nodes.
   */
  @JvmField
  val TYPESCRIPT_TYPES = syntaxElementTypeSetOf(
    FUNCTION_TYPE,
    OBJECT_TYPE,
    SINGLE_TYPE,
    ARRAY_TYPE,
    STRING_LITERAL_TYPE,
    NUMBER_LITERAL_TYPE,
    BOOLEAN_LITERAL_TYPE,
    TYPEOF_TYPE,
    TUPLE_TYPE,
    THIS_TYPE,
    TYPE_OPERATOR_TYPE,
    MAPPED_TYPE,
    INDEXED_ACCESS_TYPE,
    UNION_OR_INTERSECTION_TYPE,
    CONDITIONAL_TYPE,
    INFER_TYPE,
    TYPE_PREDICATE,
    NAMED_GENERIC_ARGUMENT_TYPE,
    CONST_TYPE,
    PARENTHESIZED_TYPE,
    AWAITED_TYPE
  )

  /**
   * Covers both TYPESCRIPT_FIELD and TYPESCRIPT_ENUM_FIELD nodes in one membership test.
   */
  @JvmField
  val TYPESCRIPT_FIELDS = syntaxElementTypeSetOf(TYPESCRIPT_FIELD, TYPESCRIPT_ENUM_FIELD)

  /**
   * All five members come from JSElementTypes, not from this object, so the kinds listed here are
   * created elsewhere.
   */
  @JvmField
  val CLASS_LIKE_TYPES = syntaxElementTypeSetOf(
    JSElementTypes.TYPESCRIPT_ENUM,
    JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
    JSElementTypes.TYPESCRIPT_CLASS,
    JSElementTypes.TYPESCRIPT_TYPE_ALIAS,
    JSElementTypes.TYPESCRIPT_INTERFACE
  )
}
