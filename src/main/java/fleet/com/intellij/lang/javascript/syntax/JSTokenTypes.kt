/*
 * Declares the token types of a JavaScript-style grammar, including keywords that the in-file
 * notes assign to TypeScript, ActionScript and QML, and groups those tokens into sets. Single
 * tokens are built in three ways. Punctuation, literals and comments are new JSElementType
 * instances named in upper case. Keywords are JSKeywordElementType instances built from their
 * spelling. Whitespace, bad-character and most XML tokens are aliases of existing instances, so
 * they compare identical to those. The sets at the end are composed from these tokens and from
 * each other, so each one depends on everything it names having been initialised first.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.intellij.xml.syntax.XmlSyntaxTokenType

import kotlin.jvm.JvmField

object JSTokenTypes {
  /**
   * Ordinary identifiers; PRIVATE_IDENTIFIER and ANY_IDENTIFIER below are distinct objects, so a
   * check against one never matches the others.
   */
  @JvmField
  val IDENTIFIER: SyntaxElementType = JSElementType("IDENTIFIER")

  @JvmField
  val PRIVATE_IDENTIFIER: SyntaxElementType = JSElementType("PRIVATE_IDENTIFIER")

  @JvmField
  val ANY_IDENTIFIER: SyntaxElementType = JSElementType("ANY_IDENTIFIER")

  /**
   * Assigned directly, not wrapped: this is the very SyntaxTokenTypes.WHITE_SPACE instance, so a
   * comparison against the platform whitespace type matches here too.
   */
  @JvmField
  val WHITE_SPACE: SyntaxElementType = SyntaxTokenTypes.WHITE_SPACE

  /**
   * Holds only WHITE_SPACE. XML_TAG_WHITE_SPACE is left out and sits in COMMENTS instead, so
   * COMMENTS_AND_WHITESPACES still covers both kinds.
   */
  @JvmField
  val PARSER_WHITE_SPACE_TOKENS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    WHITE_SPACE
  )

  /**
   * The same shared instance as SyntaxTokenTypes.BAD_CHARACTER, aliased for the same reason as
   * WHITE_SPACE.
   */
  @JvmField
  val BAD_CHARACTER: SyntaxElementType = SyntaxTokenTypes.BAD_CHARACTER

  @JvmField
  val END_OF_LINE_COMMENT: SyntaxElementType = JSElementType("END_OF_LINE_COMMENT")

  @JvmField
  val C_STYLE_COMMENT: SyntaxElementType = JSElementType("C_STYLE_COMMENT")

  @JvmField
  val XML_STYLE_COMMENT: SyntaxElementType = JSElementType("XML_STYLE_COMMENT")

  @JvmField
  val XML_STYLE_COMMENT_START: SyntaxElementType = JSElementType("XML_STYLE_COMMENT_START")

  @JvmField
  val XML_JS_TEXT: SyntaxElementType = JSElementType("XML_JS_TEXT")

  @JvmField
  val XML_JS_TEXT_SET: SyntaxElementTypeSet = syntaxElementTypeSetOf(XML_JS_TEXT)

  @JvmField
  val XML_LBRACE: SyntaxElementType = JSElementType("XML_LBRACE")

  @JvmField
  val XML_RBRACE: SyntaxElementType = JSElementType("XML_RBRACE")

  /**
   * Keyword tokens from here on are built from the keyword's spelling, unlike the JSElementType
   * tokens above, which take an upper-case name.
   */
  @JvmField
  val BREAK_KEYWORD: SyntaxElementType = JSKeywordElementType("break")

  @JvmField
  val CASE_KEYWORD: SyntaxElementType = JSKeywordElementType("case")

  @JvmField
  val CATCH_KEYWORD: SyntaxElementType = JSKeywordElementType("catch")

  @JvmField
  val CONST_KEYWORD: SyntaxElementType = JSKeywordElementType("const")

  @JvmField
  val CONTINUE_KEYWORD: SyntaxElementType = JSKeywordElementType("continue")

  @JvmField
  val DEBUGGER_KEYWORD: SyntaxElementType = JSKeywordElementType("debugger")

  @JvmField
  val DELETE_KEYWORD: SyntaxElementType = JSKeywordElementType("delete")

  @JvmField
  val DEFAULT_KEYWORD: SyntaxElementType = JSKeywordElementType("default")

  @JvmField
  val DO_KEYWORD: SyntaxElementType = JSKeywordElementType("do")

  @JvmField
  val ELSE_KEYWORD: SyntaxElementType = JSKeywordElementType("else")

  @JvmField
  val FINALLY_KEYWORD: SyntaxElementType = JSKeywordElementType("finally")

  @JvmField
  val FOR_KEYWORD: SyntaxElementType = JSKeywordElementType("for")

  @JvmField
  val FUNCTION_KEYWORD: SyntaxElementType = JSKeywordElementType("function")

  @JvmField
  val IF_KEYWORD: SyntaxElementType = JSKeywordElementType("if")

  /**
   * Belongs to three sets below: RELATIONAL_OPERATIONS, MODIFIERS and TYPE_PARAMETER_MODIFIERS.
   * Set membership alone therefore cannot tell whether an in token is used as an operator or as a
   * modifier; surrounding context has to decide.
   */
  @JvmField
  val IN_KEYWORD: SyntaxElementType = JSKeywordElementType("in")

  /**
   * Appears next to IN_KEYWORD in both MODIFIERS and TYPE_PARAMETER_MODIFIERS, but in no operator
   * set.
   */
  @JvmField
  val OUT_KEYWORD: SyntaxElementType = JSKeywordElementType("out")

  @JvmField
  val INSTANCEOF_KEYWORD: SyntaxElementType = JSKeywordElementType("instanceof")

  @JvmField
  val OF_KEYWORD: SyntaxElementType = JSKeywordElementType("of")

  @JvmField
  val NEW_KEYWORD: SyntaxElementType = JSKeywordElementType("new")

  @JvmField
  val RETURN_KEYWORD: SyntaxElementType = JSKeywordElementType("return")

  @JvmField
  val SWITCH_KEYWORD: SyntaxElementType = JSKeywordElementType("switch")

  @JvmField
  val THIS_KEYWORD: SyntaxElementType = JSKeywordElementType("this")

  @JvmField
  val THROW_KEYWORD: SyntaxElementType = JSKeywordElementType("throw")

  @JvmField
  val TRY_KEYWORD: SyntaxElementType = JSKeywordElementType("try")

  @JvmField
  val TYPEOF_KEYWORD: SyntaxElementType = JSKeywordElementType("typeof")

  @JvmField
  val VAR_KEYWORD: SyntaxElementType = JSKeywordElementType("var")

  @JvmField
  val VOID_KEYWORD: SyntaxElementType = JSKeywordElementType("void")

  @JvmField
  val WHILE_KEYWORD: SyntaxElementType = JSKeywordElementType("while")

  @JvmField
  val WITH_KEYWORD: SyntaxElementType = JSKeywordElementType("with")

  @JvmField
  val PACKAGE_KEYWORD: SyntaxElementType = JSKeywordElementType("package")

  @JvmField
  val IMPORT_KEYWORD: SyntaxElementType = JSKeywordElementType("import")

  @JvmField
  val CLASS_KEYWORD: SyntaxElementType = JSKeywordElementType("class")

  @JvmField
  val DECORATOR_KEYWORD: SyntaxElementType = JSKeywordElementType("decorator")

  @JvmField
  val INTERFACE_KEYWORD: SyntaxElementType = JSKeywordElementType("interface")

  @JvmField
  val PUBLIC_KEYWORD: SyntaxElementType = JSKeywordElementType("public")

  @JvmField
  val STATIC_KEYWORD: SyntaxElementType = JSKeywordElementType("static")

  @JvmField
  val INTERNAL_KEYWORD: SyntaxElementType = JSKeywordElementType("internal")

  @JvmField
  val FINAL_KEYWORD: SyntaxElementType = JSKeywordElementType("final")

  @JvmField
  val DYNAMIC_KEYWORD: SyntaxElementType = JSKeywordElementType("dynamic")

  @JvmField
  val NATIVE_KEYWORD: SyntaxElementType = JSKeywordElementType("native")

  @JvmField
  val VIRTUAL_KEYWORD: SyntaxElementType = JSKeywordElementType("virtual")

  /**
   * Also counted in UNARY_OPERATIONS, together with typeof, void and delete.
   */
  @JvmField
  val AWAIT_KEYWORD: SyntaxElementType = JSKeywordElementType("await")

  @JvmField
  val ENUM_KEYWORD: SyntaxElementType = JSKeywordElementType("enum")

  //TypeScript
  @JvmField
  val TYPE_KEYWORD: SyntaxElementType = JSKeywordElementType("type")

  @JvmField
  val EXPORT_KEYWORD: SyntaxElementType = JSKeywordElementType("export")

  @JvmField
  val MODULE_KEYWORD: SyntaxElementType = JSKeywordElementType("module")
  @JvmField
  val GLOBAL_KEYWORD: SyntaxElementType = JSKeywordElementType("global")

  @JvmField
  val DECLARE_KEYWORD: SyntaxElementType = JSKeywordElementType("declare")

  @JvmField
  val REQUIRE_KEYWORD: SyntaxElementType = JSKeywordElementType("require")

  @JvmField
  val NUMBER_KEYWORD: SyntaxElementType = JSKeywordElementType("number")

  @JvmField
  val STRING_KEYWORD: SyntaxElementType = JSKeywordElementType("string")

  @JvmField
  val BOOLEAN_KEYWORD: SyntaxElementType = JSKeywordElementType("boolean")

  @JvmField
  val ANY_KEYWORD: SyntaxElementType = JSKeywordElementType("any")

  @JvmField
  val SYMBOL_KEYWORD: SyntaxElementType = JSKeywordElementType("symbol")

  @JvmField
  val BIGINT_KEYWORD: SyntaxElementType = JSKeywordElementType("bigint")

  @JvmField
  val FROM_KEYWORD: SyntaxElementType = JSKeywordElementType("from")

  @JvmField
  val ABSTRACT_KEYWORD: SyntaxElementType = JSKeywordElementType("abstract")

  @JvmField
  val READONLY_KEYWORD: SyntaxElementType = JSKeywordElementType("readonly")

  @JvmField
  val NEVER_KEYWORD: SyntaxElementType = JSKeywordElementType("never")

  @JvmField
  val UNKNOWN_KEYWORD: SyntaxElementType = JSKeywordElementType("unknown")

  /**
   * The field name differs from the spelling it is built from, object.
   */
  @JvmField
  val OBJECT_TYPE_KEYWORD: SyntaxElementType = JSKeywordElementType("object")
  @JvmField
  val KEYOF_KEYWORD: SyntaxElementType = JSKeywordElementType("keyof")

  @JvmField
  val INFER_KEYWORD: SyntaxElementType = JSKeywordElementType("infer")

  @JvmField
  val AWAITED_KEYWORD: SyntaxElementType = JSKeywordElementType("awaited")

  @JvmField
  val INTRINSIC_KEYWORD: SyntaxElementType = JSKeywordElementType("intrinsic")

  @JvmField
  val NAMESPACE_KEYWORD: SyntaxElementType = JSKeywordElementType("namespace")

  @JvmField
  val EXTENDS_KEYWORD: SyntaxElementType = JSKeywordElementType("extends")

  @JvmField
  val IMPLEMENTS_KEYWORD: SyntaxElementType = JSKeywordElementType("implements")
  @JvmField
  val USE_KEYWORD: SyntaxElementType = JSKeywordElementType("use")

  @JvmField
  val PRIVATE_KEYWORD: SyntaxElementType = JSKeywordElementType("private")

  @JvmField
  val PROTECTED_KEYWORD: SyntaxElementType = JSKeywordElementType("protected")

  @JvmField
  val ACCESSOR_KEYWORD: SyntaxElementType = JSKeywordElementType("accessor")
  @JvmField
  val OVERRIDE_KEYWORD: SyntaxElementType = JSKeywordElementType("override")

  @JvmField
  val SUPER_KEYWORD: SyntaxElementType = JSKeywordElementType("super")

  @JvmField
  val INCLUDE_KEYWORD: SyntaxElementType = JSKeywordElementType("include")

  /**
   * Reaches OPERATIONS only through its extra set, and it is added on its own to
   * BOOLEAN_RESULT_OPERATIONS; it is in none of the narrower operator groups.
   */
  @JvmField
  val IS_KEYWORD: SyntaxElementType = JSKeywordElementType("is")

  @JvmField
  val ASSERT_KEYWORD: SyntaxElementType = JSKeywordElementType("assert")

  @JvmField
  val DEFER_KEYWORD: SyntaxElementType = JSKeywordElementType("defer")

  @JvmField
  val SOURCE_KEYWORD: SyntaxElementType = JSKeywordElementType("source")

  @JvmField
  val ASSERTS_KEYWORD: SyntaxElementType = JSKeywordElementType("asserts")

  /**
   * Like IS_KEYWORD, it is part of OPERATIONS only through the extra set at the end of that union.
   */
  @JvmField
  val AS_KEYWORD: SyntaxElementType = JSKeywordElementType("as")

  @JvmField
  val SATISFIES_KEYWORD: SyntaxElementType = JSKeywordElementType("satisfies")

  //ES6 context keywords
  @JvmField
  val GET_KEYWORD: SyntaxElementType = JSKeywordElementType("get")

  @JvmField
  val SET_KEYWORD: SyntaxElementType = JSKeywordElementType("set")

  @JvmField
  val EACH_KEYWORD: SyntaxElementType = JSKeywordElementType("each")

  //context keywords specific to ActionScript
  @JvmField
  val INT_KEYWORD: SyntaxElementType = JSKeywordElementType("int")

  @JvmField
  val UINT_KEYWORD: SyntaxElementType = JSKeywordElementType("uint")

  @JvmField
  val ASYNC_KEYWORD: SyntaxElementType = JSKeywordElementType("async")

  @JvmField
  val MIXED_KEYWORD: SyntaxElementType = JSKeywordElementType("mixed")

  @JvmField
  val GOTO_KEYWORD: SyntaxElementType = JSKeywordElementType("goto")

  /**
   * Left out of VAR_MODIFIERS_WITHOUT_USING and added only in VAR_MODIFIERS, so the two sets
   * differ by exactly this token.
   */
  @JvmField
  val USING_KEYWORD: SyntaxElementType = JSKeywordElementType("using")

  @JvmField
  val MIXINS_KEYWORD: SyntaxElementType = JSKeywordElementType("mixins")

  @JvmField
  val OPAQUE_KEYWORD: SyntaxElementType = JSKeywordElementType("opaque")

  //QT/QML
  @JvmField
  val PROTO_KEYWORD: SyntaxElementType = JSKeywordElementType("proto")

  @JvmField
  val ALIAS_KEYWORD: SyntaxElementType = JSKeywordElementType("alias")

  @JvmField
  val PROPERTY_KEYWORD: SyntaxElementType = JSKeywordElementType("property")

  @JvmField
  val SIGNAL_KEYWORD: SyntaxElementType = JSKeywordElementType("signal")

  @JvmField
  val REAL_KEYWORD: SyntaxElementType = JSKeywordElementType("real")

  @JvmField
  val REQUIRED_KEYWORD: SyntaxElementType = JSKeywordElementType("required")

  @JvmField
  val PRAGMA_KEYWORD: SyntaxElementType = JSKeywordElementType("pragma")

  /**
   * The only keyword in this object whose spelling starts with a capital letter, Singleton.
   */
  @JvmField
  val SINGLETON_KEYWORD: SyntaxElementType = JSKeywordElementType("Singleton")

  @JvmField
  val LIST_KEYWORD: SyntaxElementType = JSKeywordElementType("list")

  @JvmField
  val URL_KEYWORD: SyntaxElementType = JSKeywordElementType("url")

  @JvmField
  val BOOL_KEYWORD: SyntaxElementType = JSKeywordElementType("bool")

  @JvmField
  val DOUBLE_KEYWORD: SyntaxElementType = JSKeywordElementType("double")

  @JvmField
  val ON_KEYWORD: SyntaxElementType = JSKeywordElementType("on")

  @JvmField
  val COMPONENT_KEYWORD: SyntaxElementType = JSKeywordElementType("component")
  /**
   * From here down to XML_TAG_WHITE_SPACE, most fields alias XmlSyntaxTokenType instances, so a
   * check against either name matches the same object. The two list tokens are the exception and
   * are new JSElementType instances.
   */
  @JvmField
  val XML_START_TAG_START: SyntaxElementType = XmlSyntaxTokenType.XML_START_TAG_START

  /**
   * Built with the name XML_TAG__LIST_START, with a double underscore, which differs from the
   * field name. XML_END_TAG_LIST likewise uses XML_TAG__LIST_END.
   */
  @JvmField
  val XML_START_TAG_LIST: SyntaxElementType = JSElementType("XML_TAG__LIST_START")

  @JvmField
  val XML_END_TAG_LIST: SyntaxElementType = JSElementType("XML_TAG__LIST_END")

  @JvmField
  val XML_END_TAG_START: SyntaxElementType = XmlSyntaxTokenType.XML_END_TAG_START

  /**
   * Aliases XML_EMPTY_ELEMENT_END under a different name. XML_ATTR_EQUAL, XML_TAG_CONTENT and
   * XML_ATTR_VALUE rename XML_EQ, XML_DATA_CHARACTERS and XML_ATTRIBUTE_VALUE_TOKEN in the same
   * way.
   */
  @JvmField
  val XML_EMPTY_TAG_END: SyntaxElementType = XmlSyntaxTokenType.XML_EMPTY_ELEMENT_END

  @JvmField
  val XML_NAME: SyntaxElementType = XmlSyntaxTokenType.XML_NAME

  @JvmField
  val XML_TAG_NAME: SyntaxElementType = XmlSyntaxTokenType.XML_TAG_NAME

  @JvmField
  val XML_ATTR_EQUAL: SyntaxElementType = XmlSyntaxTokenType.XML_EQ

  @JvmField
  val XML_TAG_END: SyntaxElementType = XmlSyntaxTokenType.XML_TAG_END

  @JvmField
  val XML_ATTR_VALUE: SyntaxElementType = XmlSyntaxTokenType.XML_ATTRIBUTE_VALUE_TOKEN

  @JvmField
  val XML_ATTR_VALUE_START: SyntaxElementType = XmlSyntaxTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER

  @JvmField
  val XML_ATTR_VALUE_END: SyntaxElementType = XmlSyntaxTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER

  @JvmField
  val XML_TAG_CONTENT: SyntaxElementType = XmlSyntaxTokenType.XML_DATA_CHARACTERS

  @JvmField
  val XML_ENTITY_REF: SyntaxElementType = XmlSyntaxTokenType.XML_ENTITY_REF_TOKEN

  /**
   * The shared XML tag whitespace. It is grouped with COMMENTS, not with
   * PARSER_WHITE_SPACE_TOKENS.
   */
  @JvmField
  val XML_TAG_WHITE_SPACE: SyntaxElementType = XmlSyntaxTokenType.TAG_WHITE_SPACE

  /**
   * Also listed in COMMENTS, so whatever skips comment tokens skips this text as well.
   */
  @JvmField
  val JSP_TEXT: SyntaxElementType = JSElementType("JSP_TEXT")
  @JvmField
  val YIELD_KEYWORD: SyntaxElementType = JSKeywordElementType("yield")

  @JvmField
  val LET_KEYWORD: SyntaxElementType = JSKeywordElementType("let")

  /**
   * TRUE_KEYWORD and FALSE_KEYWORD make up BOOLEAN_LITERALS but are not in LITERALS. NULL_KEYWORD
   * and UNDEFINED_KEYWORD belong to no set in this object.
   */
  @JvmField
  val TRUE_KEYWORD: SyntaxElementType = JSKeywordElementType("true")

  @JvmField
  val FALSE_KEYWORD: SyntaxElementType = JSKeywordElementType("false")

  @JvmField
  val NULL_KEYWORD: SyntaxElementType = JSKeywordElementType("null")

  @JvmField
  val UNDEFINED_KEYWORD: SyntaxElementType = JSKeywordElementType("undefined")

  @JvmField
  val NUMERIC_LITERAL: SyntaxElementType = JSElementType("NUMERIC_LITERAL")

  @JvmField
  val STRING_LITERAL: SyntaxElementType = JSElementType("STRING_LITERAL")

  /**
   * In neither STRING_LITERALS nor LITERALS, so a part of a string never passes a check against
   * those sets.
   */
  @JvmField
  val STRING_LITERAL_PART: SyntaxElementType = JSElementType("STRING_LITERAL_PART")

  /**
   * Together with STRING_LITERAL it forms STRING_LITERALS. Both also appear in LITERALS.
   */
  @JvmField
  val SINGLE_QUOTE_STRING_LITERAL: SyntaxElementType = JSElementType("SINGLE_QUOTE_STRING_LITERAL")

  @JvmField
  val REGEXP_LITERAL: SyntaxElementType = JSElementType("REGEXP_LITERAL")

  /**
   * Kept out of LITERALS, which matches that set's note that it holds no template literals.
   */
  @JvmField
  val STRING_TEMPLATE_PART: SyntaxElementType = JSElementType("STRING_TEMPLATE_PART")

  @JvmField
  val LBRACE: SyntaxElementType = JSElementType("LBRACE")

  @JvmField
  val RBRACE: SyntaxElementType = JSElementType("RBRACE")

  @JvmField
  val LPAR: SyntaxElementType = JSElementType("LPAR")

  @JvmField
  val RPAR: SyntaxElementType = JSElementType("RPAR")

  @JvmField
  val LBRACKET: SyntaxElementType = JSElementType("LBRACKET")

  @JvmField
  val RBRACKET: SyntaxElementType = JSElementType("RBRACKET")

  @JvmField
  val DOT: SyntaxElementType = JSElementType("DOT")

  @JvmField
  val ELVIS: SyntaxElementType = JSElementType("ELVIS")

  @JvmField
  val SEMICOLON: SyntaxElementType = JSElementType("SEMICOLON")

  @JvmField
  val COMMA: SyntaxElementType = JSElementType("COMMA")

  @JvmField
  val LBRACE_OR: SyntaxElementType = JSElementType("LBRACE_OR")

  @JvmField
  val OR_RBRACE: SyntaxElementType = JSElementType("OR_RBRACE")

  @JvmField
  val LT: SyntaxElementType = JSElementType("LT")

  @JvmField
  val GT: SyntaxElementType = JSElementType("GT")

  @JvmField
  val LE: SyntaxElementType = JSElementType("LE")

  @JvmField
  val GE: SyntaxElementType = JSElementType("GE")

  @JvmField
  val EQEQ: SyntaxElementType = JSElementType("EQEQ")

  @JvmField
  val NE: SyntaxElementType = JSElementType("NE")

  @JvmField
  val EQEQEQ: SyntaxElementType = JSElementType("EQEQEQ")

  @JvmField
  val NEQEQ: SyntaxElementType = JSElementType("NEQEQ")

  @JvmField
  val PLUS: SyntaxElementType = JSElementType("PLUS")

  @JvmField
  val MINUS: SyntaxElementType = JSElementType("MINUS")

  @JvmField
  val MULT: SyntaxElementType = JSElementType("MULT")

  /**
   * Not in MULTIPLICATIVE_OPERATIONS. It reaches ARITHMETIC_OPERATIONS and OPERATIONS only because
   * each of those adds it separately.
   */
  @JvmField
  val MULTMULT: SyntaxElementType = JSElementType("MULTMULT")

  @JvmField
  val PERC: SyntaxElementType = JSElementType("PERC")

  @JvmField
  val PLUSPLUS: SyntaxElementType = JSElementType("PLUSPLUS")

  @JvmField
  val MINUSMINUS: SyntaxElementType = JSElementType("MINUSMINUS")

  @JvmField
  val LTLT: SyntaxElementType = JSElementType("LTLT")

  @JvmField
  val GTGT: SyntaxElementType = JSElementType("GTGT")

  @JvmField
  val GTGTGT: SyntaxElementType = JSElementType("GTGTGT")

  @JvmField
  val AND: SyntaxElementType = JSElementType("AND")

  @JvmField
  val OR: SyntaxElementType = JSElementType("OR")

  @JvmField
  val XOR: SyntaxElementType = JSElementType("XOR")

  @JvmField
  val EXCL: SyntaxElementType = JSElementType("EXCL")

  @JvmField
  val TILDE: SyntaxElementType = JSElementType("TILDE")

  @JvmField
  val ANDAND: SyntaxElementType = JSElementType("ANDAND")

  @JvmField
  val AND_AND_EQ: SyntaxElementType = JSElementType("AND_AND_EQ")

  @JvmField
  val OROR: SyntaxElementType = JSElementType("OROR")

  @JvmField
  val OR_OR_EQ: SyntaxElementType = JSElementType("OR_OR_EQ")

  @JvmField
  val QUEST: SyntaxElementType = JSElementType("QUEST")

  /**
   * Reaches OPERATIONS only through the extra set. Its assigning counterpart QUEST_QUEST_EQ sits
   * in ASSIGNMENT_MODIFYING_OPERATIONS instead.
   */
  @JvmField
  val QUEST_QUEST: SyntaxElementType = JSElementType("QUEST_QUEST")

  @JvmField
  val QUEST_QUEST_EQ: SyntaxElementType = JSElementType("QUEST_QUEST_EQ")

  @JvmField
  val COLON: SyntaxElementType = JSElementType("COLON")

  /**
   * Plain assignment. It is in ASSIGNMENT_OPERATIONS but not in ASSIGNMENT_MODIFYING_OPERATIONS.
   */
  @JvmField
  val EQ: SyntaxElementType = JSElementType("EQ")

  @JvmField
  val PLUSEQ: SyntaxElementType = JSElementType("PLUSEQ")

  @JvmField
  val MINUSEQ: SyntaxElementType = JSElementType("MINUSEQ")

  @JvmField
  val MULTEQ: SyntaxElementType = JSElementType("MULTEQ")

  @JvmField
  val MULTMULTEQ: SyntaxElementType = JSElementType("MULTMULTEQ")

  @JvmField
  val PERCEQ: SyntaxElementType = JSElementType("PERCEQ")

  @JvmField
  val LTLTEQ: SyntaxElementType = JSElementType("LTLTEQ")

  @JvmField
  val GTGTEQ: SyntaxElementType = JSElementType("GTGTEQ")

  @JvmField
  val GTGTGTEQ: SyntaxElementType = JSElementType("GTGTGTEQ")

  @JvmField
  val ANDEQ: SyntaxElementType = JSElementType("ANDEQ")

  @JvmField
  val OREQ: SyntaxElementType = JSElementType("OREQ")

  @JvmField
  val XOREQ: SyntaxElementType = JSElementType("XOREQ")

  @JvmField
  val DIV: SyntaxElementType = JSElementType("DIV")

  @JvmField
  val DIVEQ: SyntaxElementType = JSElementType("DIVEQ")

  @JvmField
  val BACKQUOTE: SyntaxElementType = JSElementType("BACKQUOTE")

  @JvmField
  val DOLLAR: SyntaxElementType = JSElementType("DOLLAR")

  /**
   * Together with MINUSGT it forms ARROWS.
   */
  @JvmField
  val EQGT: SyntaxElementType = JSElementType("EQGT")

  @JvmField
  val MINUSGT: SyntaxElementType = JSElementType("MINUSGT")

  @JvmField
  val SHARP: SyntaxElementType = JSElementType("SHARP")

  @JvmField
  val PIPE: SyntaxElementType = JSElementType("PIPE")

  //action script
  @JvmField
  val COLON_COLON: SyntaxElementType = JSElementType("COLON_COLON")

  // GWT
  @JvmField
  val GWT_FIELD_OR_METHOD: SyntaxElementType = JSElementType("GWT_FIELD_OR_METHOD")

  @JvmField
  val DOT_DOT: SyntaxElementType = JSElementType("DOT_DOT")

  @JvmField
  val DOT_DOT_DOT: SyntaxElementType = JSElementType("DOT_DOT_DOT")

  //TypeScript specific
  @JvmField
  val GENERIC_SIGNATURE_START: SyntaxElementType = JSElementType("GENERIC_SIGNATURE_START")

  //------------------------------------------------------------------------------
  // HTML embedded script support
  //------------------------------------------------------------------------------
  @JvmField
  val AT: SyntaxElementType = JSElementType("AT")

  /**
   * Both CDATA tokens are listed in COMMENTS, so they are skipped wherever comments are skipped.
   */
  @JvmField
  val CDATA_START: SyntaxElementType = JSElementType("CDATA_START")

  @JvmField
  val CDATA_END: SyntaxElementType = JSElementType("CDATA_END")

  //------------------------------------------------------------------------------
  // Support for Ruby
  //------------------------------------------------------------------------------
  @JvmField
  val HEREDOC_BOUND: SyntaxElementType = JSElementType("HEREDOC_BOUND")

  @JvmField
  val HEREDOC_BODY: SyntaxElementType = JSElementType("HEREDOC_BODY")

  /**
   * Every set from here down is built from the tokens above and from earlier sets. Since the
   * object initialises its properties top to bottom, a set must stay below everything it names.
   * This group has PLUS, MULT, the bitwise AND, OR and XOR, and the logical ANDAND and OROR, but
   * not MINUS, DIV or PERC.
   */
  @JvmField
  val ASSOC_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(PLUS, MULT, AND, OR, XOR, OROR, ANDAND)

  /**
   * Holds four tokens: both the double and the triple forms of equality and inequality.
   */
  @JvmField
  val EQUALITY_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(EQEQ, NE, EQEQEQ, NEQEQ)

  /**
   * Mixes symbol tokens with the instanceof and in keywords, so IN_KEYWORD counts as relational
   * here while it is also a modifier below.
   */
  @JvmField
  val RELATIONAL_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD)

  /**
   * PLUS and MINUS are also in UNARY_OPERATIONS. A set test cannot tell binary from unary use;
   * only the token's position can.
   */
  @JvmField
  val ADDITIVE_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(PLUS, MINUS)

  @JvmField
  val MULTIPLICATIVE_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(MULT, DIV, PERC)

  /**
   * Three shift tokens. ARITHMETIC_OPERATIONS includes all of them.
   */
  @JvmField
  val SHIFT_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(LTLT, GTGT, GTGTGT)

  /**
   * Combines symbol operators with four keywords. For example, an await expression and a negation
   * both begin with a member of this set.
   */
  @JvmField
  val UNARY_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, TYPEOF_KEYWORD, VOID_KEYWORD, DELETE_KEYWORD, AWAIT_KEYWORD
  )

  /**
   * Holds every compound-assignment token, including the logical and nullish ones. EQ is not here,
   * so this set tells a modifying assignment apart from a plain one.
   */
  @JvmField
  val ASSIGNMENT_MODIFYING_OPERATIONS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    PLUSEQ, MINUSEQ, MULTEQ, PERCEQ, LTLTEQ, GTGTEQ, GTGTGTEQ, ANDEQ, OREQ, XOREQ, DIVEQ, OR_OR_EQ, AND_AND_EQ, MULTMULTEQ,
    QUEST_QUEST_EQ
  )

  /**
   * EQ plus every modifying form. A plain assignment matches here but not in
   * ASSIGNMENT_MODIFYING_OPERATIONS, while a compound one matches both.
   */
  @JvmField
  val ASSIGNMENT_OPERATIONS: SyntaxElementTypeSet = ASSIGNMENT_MODIFYING_OPERATIONS + EQ

  /**
   * The union of all the groups above, plus QUEST, COLON, COMMA, IS_KEYWORD, AS_KEYWORD, PIPE,
   * MULTMULT and QUEST_QUEST, which belong to no narrower group. Tokens listed in several groups,
   * such as PLUS or IN_KEYWORD, appear once, since the result is a set.
   */
  @JvmField
  val OPERATIONS: SyntaxElementTypeSet = flattenSyntaxElementTypeSets(
    ASSOC_OPERATIONS,
    EQUALITY_OPERATIONS,
    RELATIONAL_OPERATIONS,
    ADDITIVE_OPERATIONS,
    MULTIPLICATIVE_OPERATIONS,
    SHIFT_OPERATIONS,
    UNARY_OPERATIONS,
    ASSIGNMENT_OPERATIONS,
    syntaxElementTypeSetOf(QUEST, COLON, COMMA, IS_KEYWORD, AS_KEYWORD, PIPE, MULTMULT, QUEST_QUEST)
  )

  /**
   * Additive, multiplicative and shift tokens plus MULTMULT. The unary-only tokens such as
   * PLUSPLUS, TILDE and EXCL are not included.
   */
  @JvmField
  val ARITHMETIC_OPERATIONS: SyntaxElementTypeSet = ADDITIVE_OPERATIONS + MULTIPLICATIVE_OPERATIONS + SHIFT_OPERATIONS + MULTMULT

  /**
   * Relational and equality tokens plus IS_KEYWORD. ANDAND and OROR are not in it, even though
   * they are logical operators.
   */
  @JvmField
  val BOOLEAN_RESULT_OPERATIONS: SyntaxElementTypeSet = RELATIONAL_OPERATIONS + EQUALITY_OPERATIONS + IS_KEYWORD
  /**
   * Besides real comment tokens, this holds CDATA_START, CDATA_END, XML_STYLE_COMMENT_START,
   * XML_TAG_WHITE_SPACE and JSP_TEXT, so anything that skips this set skips those too. DOC_COMMENT
   * comes from JSElementTypes, so initialising this property also reads that object.
   */
  @JvmField
  val COMMENTS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    END_OF_LINE_COMMENT,
    JSElementTypes.DOC_COMMENT,
    C_STYLE_COMMENT,
    XML_STYLE_COMMENT,
    CDATA_START,
    CDATA_END,
    XML_STYLE_COMMENT_START,
    XML_TAG_WHITE_SPACE,
    JSP_TEXT
  )

  /**
   * Only the single-line comment. Block, doc and XML-style comments are not in it.
   */
  @JvmField
  val END_OF_LINE_COMMENTS: SyntaxElementTypeSet = syntaxElementTypeSetOf(END_OF_LINE_COMMENT)

  /**
   * COMMENTS with WHITE_SPACE added. Together with XML_TAG_WHITE_SPACE from COMMENTS, it covers
   * both whitespace kinds.
   */
  @JvmField
  val COMMENTS_AND_WHITESPACES: SyntaxElementTypeSet = COMMENTS + PARSER_WHITE_SPACE_TOKENS

  /**
   * Includes IN_KEYWORD, OUT_KEYWORD, ASYNC_KEYWORD, EXPORT_KEYWORD and DECLARE_KEYWORD alongside
   * the access keywords. CONST_KEYWORD and ACCESSOR_KEYWORD are not in it.
   */
  @JvmField
  val MODIFIERS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    PUBLIC_KEYWORD, STATIC_KEYWORD, OVERRIDE_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD,
    INTERNAL_KEYWORD, DYNAMIC_KEYWORD, FINAL_KEYWORD, NATIVE_KEYWORD, ASYNC_KEYWORD, VIRTUAL_KEYWORD, EXPORT_KEYWORD, DECLARE_KEYWORD,
    ABSTRACT_KEYWORD, READONLY_KEYWORD, IN_KEYWORD, OUT_KEYWORD
  )

  /**
   * A four-token subset of MODIFIERS, so every access modifier also passes a MODIFIERS check.
   */
  @JvmField
  val ACCESS_MODIFIERS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    PUBLIC_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD,
    INTERNAL_KEYWORD
  )
  /**
   * Shares IN_KEYWORD and OUT_KEYWORD with MODIFIERS, and shares CONST_KEYWORD with VAR_MODIFIERS.
   */
  @JvmField
  val TYPE_PARAMETER_MODIFIERS: SyntaxElementTypeSet = syntaxElementTypeSetOf(CONST_KEYWORD, IN_KEYWORD, OUT_KEYWORD)
  /**
   * Contains var, let and const but not using, which only VAR_MODIFIERS adds.
   */
  @JvmField
  val VAR_MODIFIERS_WITHOUT_USING: SyntaxElementTypeSet = syntaxElementTypeSetOf(VAR_KEYWORD, LET_KEYWORD, CONST_KEYWORD)
  /**
   * Built by adding a one-element set to VAR_MODIFIERS_WITHOUT_USING, so it holds exactly four
   * tokens.
   */
  @JvmField
  val VAR_MODIFIERS: SyntaxElementTypeSet = VAR_MODIFIERS_WITHOUT_USING + syntaxElementTypeSetOf(USING_KEYWORD)
  /**
   * Holds only the two quoted literal forms. STRING_LITERAL_PART and STRING_TEMPLATE_PART are not
   * included.
   */
  @JvmField
  val STRING_LITERALS: SyntaxElementTypeSet = syntaxElementTypeSetOf(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL)
  /**
   * Shares no token with LITERALS, so a check for any literal needs both sets.
   */
  @JvmField
  val BOOLEAN_LITERALS: SyntaxElementTypeSet = syntaxElementTypeSetOf(TRUE_KEYWORD, FALSE_KEYWORD)

  /**
   * Doesn't contain template literals
   */
  @JvmField
  val LITERALS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    STRING_LITERAL,
    SINGLE_QUOTE_STRING_LITERAL,
    NUMERIC_LITERAL,
    REGEXP_LITERAL
  )

  /**
   * Two arrow tokens, EQGT and MINUSGT. Neither is in OPERATIONS.
   */
  @JvmField
  val ARROWS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    EQGT,
    MINUSGT
  )

  /**
   * Built from the two ES6 context keywords, get and set.
   */
  @JvmField
  val GET_SET: SyntaxElementTypeSet = syntaxElementTypeSetOf(GET_KEYWORD, SET_KEYWORD)

  /**
   * Pairs the plain brace with the XML one so that a single check accepts either. RBRACES below
   * mirrors it with the closing pair.
   */
  @JvmField
  val LBRACES: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    LBRACE, XML_LBRACE
  )

  @JvmField
  val RBRACES: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    RBRACE, XML_RBRACE
  )
}
