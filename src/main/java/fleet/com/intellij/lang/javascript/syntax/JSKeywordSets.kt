/*
 * Groups lexer token types into fixed sets by role: reserved words, words that only matter in some
 * contexts for JavaScript, ActionScript, TypeScript, Flow and QML, and sets derived from these.
 * Base sets list their tokens explicitly. IDENTIFIER_NAMES is the union of all of them, and each
 * dialect's identifier set is IDENTIFIER_NAMES minus that dialect's reserved words. Several names
 * point to the same set instance, so a change to one base set reaches every alias and every
 * derived set.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.flattenSyntaxElementTypeSets
import com.intellij.platform.syntax.syntaxElementTypeSetOf

/**
 * Kotlin initializes these properties top to bottom, so a derived set must stay below the sets it
 * combines; moved above them, it would read a field that is still null. SpecialWordsHolder is a
 * separate nested object that initializes itself the first time it is read, so its position in the
 * file does not matter.
 */
object JSKeywordSets {
  /**
   * JS_IDENTIFIER_TOKENS_SET subtracts exactly this set. Adding a token here therefore removes it
   * from the JS, ES6, TypeScript and GWT identifier sets, while it stays in IDENTIFIER_NAMES and
   * PROPERTY_NAMES.
   */
  @JvmField
  val JS_RESERVED_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.BREAK_KEYWORD,
    JSTokenTypes.CASE_KEYWORD,
    JSTokenTypes.CATCH_KEYWORD,
    JSTokenTypes.CONTINUE_KEYWORD,
    JSTokenTypes.DEBUGGER_KEYWORD,
    JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD,
    JSTokenTypes.DO_KEYWORD,
    JSTokenTypes.ELSE_KEYWORD,
    JSTokenTypes.FINALLY_KEYWORD,
    JSTokenTypes.FOR_KEYWORD,
    JSTokenTypes.FUNCTION_KEYWORD,
    JSTokenTypes.IF_KEYWORD,
    JSTokenTypes.IN_KEYWORD,
    JSTokenTypes.INSTANCEOF_KEYWORD,
    JSTokenTypes.NEW_KEYWORD,
    JSTokenTypes.RETURN_KEYWORD,
    JSTokenTypes.SWITCH_KEYWORD,
    JSTokenTypes.THIS_KEYWORD,
    JSTokenTypes.THROW_KEYWORD,
    JSTokenTypes.TRY_KEYWORD,
    JSTokenTypes.TYPEOF_KEYWORD,
    JSTokenTypes.VAR_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.WHILE_KEYWORD,
    JSTokenTypes.WITH_KEYWORD,
    JSTokenTypes.TRUE_KEYWORD,
    JSTokenTypes.FALSE_KEYWORD,
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.CLASS_KEYWORD,
    JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.EXPORT_KEYWORD,
    JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.SUPER_KEYWORD,
  )

  // Words that are reserved only in strict mode code
  @JvmField
  val JS_STRICT_KEYWORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.IMPLEMENTS_KEYWORD,
    JSTokenTypes.INTERFACE_KEYWORD,
    JSTokenTypes.LET_KEYWORD,
    JSTokenTypes.PACKAGE_KEYWORD,
    JSTokenTypes.PRIVATE_KEYWORD,
    JSTokenTypes.PROTECTED_KEYWORD,
    JSTokenTypes.PUBLIC_KEYWORD,
    JSTokenTypes.STATIC_KEYWORD,
    JSTokenTypes.YIELD_KEYWORD,
    JSTokenTypes.AWAIT_KEYWORD)

  /**
   * A reserved word is an identifier that cannot be used as a variable name or function name in JavaScript code.
   * Reserved words often have a special meaning in JavaScript and are used as part of the language syntax.
   * These include keywords that are used to control the flow of the code.
   *
   * This set combines the reserved words with the strict mode keywords.
   */
  @JvmField
  val JS_RESERVED_AND_STRICT_KEYWORDS: SyntaxElementTypeSet = JS_RESERVED_WORDS + JS_STRICT_KEYWORDS

  // ES6_RESERVED_WORDS is the same set as JS_RESERVED_AND_STRICT_KEYWORDS
  @JvmField
  val ES6_RESERVED_WORDS: SyntaxElementTypeSet = JS_RESERVED_AND_STRICT_KEYWORDS

  /**
   * Everything here is subtracted when AS_IDENTIFIER_TOKENS_SET is built, unless it also appears
   * in AS_SYNTACTIC_WORDS; NATIVE_KEYWORD is the only token listed in both.
   */
  @JvmField
  val AS_RESERVED_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.AS_KEYWORD,
    JSTokenTypes.BREAK_KEYWORD,
    JSTokenTypes.CASE_KEYWORD,
    JSTokenTypes.CATCH_KEYWORD,
    JSTokenTypes.CLASS_KEYWORD,
    JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.CONTINUE_KEYWORD,
    JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD,
    JSTokenTypes.DO_KEYWORD,
    JSTokenTypes.ELSE_KEYWORD,
    JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.FALSE_KEYWORD,
    JSTokenTypes.FINALLY_KEYWORD,
    JSTokenTypes.FOR_KEYWORD,
    JSTokenTypes.FUNCTION_KEYWORD,
    JSTokenTypes.IF_KEYWORD,
    JSTokenTypes.IMPLEMENTS_KEYWORD,
    JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.IN_KEYWORD,
    JSTokenTypes.INSTANCEOF_KEYWORD,
    JSTokenTypes.INTERFACE_KEYWORD,
    JSTokenTypes.INTERNAL_KEYWORD,
    JSTokenTypes.IS_KEYWORD,
    JSTokenTypes.NATIVE_KEYWORD,
    JSTokenTypes.NEW_KEYWORD,
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.PACKAGE_KEYWORD,
    JSTokenTypes.PRIVATE_KEYWORD,
    JSTokenTypes.PROTECTED_KEYWORD,
    JSTokenTypes.PUBLIC_KEYWORD,
    JSTokenTypes.RETURN_KEYWORD,
    JSTokenTypes.SUPER_KEYWORD,
    JSTokenTypes.SWITCH_KEYWORD,
    JSTokenTypes.THIS_KEYWORD,
    JSTokenTypes.THROW_KEYWORD,
    JSTokenTypes.TRUE_KEYWORD,
    JSTokenTypes.TRY_KEYWORD,
    JSTokenTypes.TYPEOF_KEYWORD,
    JSTokenTypes.USE_KEYWORD,
    JSTokenTypes.VAR_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.WHILE_KEYWORD,
    JSTokenTypes.WITH_KEYWORD)

  /**
   * These tokens stay usable as ActionScript identifiers, because AS_IDENTIFIER_TOKENS_SET removes
   * them from the reserved list before subtracting it.
   */
  @JvmField
  val AS_SYNTACTIC_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.EACH_KEYWORD,
    JSTokenTypes.GET_KEYWORD,
    JSTokenTypes.SET_KEYWORD,
    JSTokenTypes.NAMESPACE_KEYWORD,
    JSTokenTypes.INCLUDE_KEYWORD,
    JSTokenTypes.DYNAMIC_KEYWORD,
    JSTokenTypes.FINAL_KEYWORD,
    JSTokenTypes.NATIVE_KEYWORD,
    JSTokenTypes.OVERRIDE_KEYWORD,
    JSTokenTypes.STATIC_KEYWORD,
    JSTokenTypes.BOOLEAN_KEYWORD,
    JSTokenTypes.DEBUGGER_KEYWORD,
    JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.EXPORT_KEYWORD,
    JSTokenTypes.VIRTUAL_KEYWORD)

  /**
   * The union holds NATIVE_KEYWORD once even though both inputs list it; none of the identifier
   * sets below are built from this set.
   */
  @JvmField
  val AS_KEYWORDS: SyntaxElementTypeSet = AS_RESERVED_WORDS + AS_SYNTACTIC_WORDS

  /**
   * All tokens that can form an identifier name:
   * - plain identifiers
   * - keywords and special words of JavaScript, ActionScript, TypeScript, Flow and QML
   */
  @JvmField
  val IDENTIFIER_NAMES: SyntaxElementTypeSet = flattenSyntaxElementTypeSets(
    syntaxElementTypeSetOf(
      JSTokenTypes.IDENTIFIER,
      JSTokenTypes.PRIVATE_IDENTIFIER,
      JSTokenTypes.GWT_FIELD_OR_METHOD,
    ),
    JSTokenTypes.MODIFIERS, JS_RESERVED_WORDS, SpecialWordsHolder.JS_SPECIAL_WORDS, JS_STRICT_KEYWORDS,
    AS_RESERVED_WORDS, AS_SYNTACTIC_WORDS, SpecialWordsHolder.AS_SPECIAL_WORDS,
    SpecialWordsHolder.TYPESCRIPT_ONLY_SPECIAL_WORDS, ES6_RESERVED_WORDS, SpecialWordsHolder.ES6_SPECIAL_WORDS,
    SpecialWordsHolder.FLOW_SPECIAL_WORDS, SpecialWordsHolder.QML_SPECIAL_WORDS
  )

  /**
   * For example, DEFAULT_KEYWORD and NULL_KEYWORD are dropped. LET_KEYWORD, YIELD_KEYWORD and the
   * other strict-mode words stay, because only JS_RESERVED_WORDS is subtracted.
   */
  @JvmField
  val JS_IDENTIFIER_TOKENS_SET: SyntaxElementTypeSet = IDENTIFIER_NAMES - JS_RESERVED_WORDS

  /**
   * This is the same instance as JS_IDENTIFIER_TOKENS_SET, so ES6 adds no restrictions of its own
   * here.
   */
  @JvmField
  val ES6_IDENTIFIER_TOKENS_SET: SyntaxElementTypeSet = JS_IDENTIFIER_TOKENS_SET

  /**
   * AS_KEYWORD, which is reserved and not syntactic, is excluded, while NATIVE_KEYWORD is kept.
   * DEBUGGER_KEYWORD is kept here but excluded from the JS set, because only JS_RESERVED_WORDS
   * lists it.
   */
  @JvmField
  val AS_IDENTIFIER_TOKENS_SET: SyntaxElementTypeSet = IDENTIFIER_NAMES - (AS_RESERVED_WORDS - AS_SYNTACTIC_WORDS)

  /**
   * The result contains GWT_FIELD_OR_METHOD no matter what JS_IDENTIFIER_TOKENS_SET holds.
   */
  @JvmField
  val GWT_IDENTIFIER_TOKENS_SET: SyntaxElementTypeSet = JS_IDENTIFIER_TOKENS_SET + JSTokenTypes.GWT_FIELD_OR_METHOD

  /**
   * This is the same instance as JS_IDENTIFIER_TOKENS_SET.
   */
  @JvmField
  val TS_IDENTIFIERS_TOKENS_SET: SyntaxElementTypeSet = JS_IDENTIFIER_TOKENS_SET

  /**
   * Literals can name a property but never act as an identifier, so the shown code uses them only
   * in PROPERTY_NAMES.
   */
  @JvmField
  val NON_IDENTIFIER_PROPERTY_NAMES: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.NUMERIC_LITERAL,
    JSTokenTypes.STRING_LITERAL
  )

  /**
   * PropertyName:
   * - LiteralPropertyName
   * - ComputedPropertyName
   *
   * LiteralPropertyName:
   * - IdentifierName
   * - StringLiteral
   * - NumericLiteral
   *
   */
  @JvmField
  val PROPERTY_NAMES: SyntaxElementTypeSet = IDENTIFIER_NAMES + NON_IDENTIFIER_PROPERTY_NAMES

  /**
   * Both tokens also appear in TYPESCRIPT_ONLY_SPECIAL_WORDS, so they count as identifier names as
   * well.
   */
  @JvmField
  val MODULES: SyntaxElementTypeSet = syntaxElementTypeSetOf(JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD)

  /**
   * This is MODULES plus GLOBAL_KEYWORD.
   */
  @JvmField
  val MODULES_AND_GLOBAL_KEYWORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.MODULE_KEYWORD,
    JSTokenTypes.NAMESPACE_KEYWORD,
    JSTokenTypes.GLOBAL_KEYWORD
  )

  /**
   * This is the same instance as JS_RESERVED_AND_STRICT_KEYWORDS and ES6_RESERVED_WORDS.
   */
  @JvmField
  val TYPESCRIPT_RESERVED_WORDS: SyntaxElementTypeSet = JS_RESERVED_AND_STRICT_KEYWORDS

  /**
   * VOID_KEYWORD and NULL_KEYWORD are in JS_RESERVED_WORDS, so they are type tokens that never
   * count as JS identifier tokens. NUMBER_KEYWORD or STRING_KEYWORD, by contrast, come through
   * TYPESCRIPT_ONLY_SPECIAL_WORDS and do count.
   */
  @JvmField
  val PRIMITIVE_TYPES: SyntaxElementTypeSet = syntaxElementTypeSetOf(
    JSTokenTypes.INT_KEYWORD,
    JSTokenTypes.UINT_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.ANY_IDENTIFIER,
    JSTokenTypes.STRING_KEYWORD,
    JSTokenTypes.BOOLEAN_KEYWORD,
    JSTokenTypes.ANY_KEYWORD,
    JSTokenTypes.NUMBER_KEYWORD,
    JSTokenTypes.SYMBOL_KEYWORD,
    JSTokenTypes.BIGINT_KEYWORD,
    // TS literal types
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.UNDEFINED_KEYWORD,
    JSTokenTypes.NEVER_KEYWORD,
    JSTokenTypes.OBJECT_TYPE_KEYWORD,
    JSTokenTypes.UNKNOWN_KEYWORD,
    JSTokenTypes.INTRINSIC_KEYWORD,
  )

  /**
   * This resolves to the ActionScript set, so a JavaScript caller gets, for example,
   * DEBUGGER_KEYWORD treated as an identifier token.
   */
  @Deprecated(message = "TODO Javascript and Actionscript sets are different")
  @JvmField
  val IDENTIFIER_TOKENS_SET: SyntaxElementTypeSet = AS_IDENTIFIER_TOKENS_SET

  /**
   * None of these sets refer back to JSKeywordSets, so initializing this holder from
   * IDENTIFIER_NAMES cannot form a cycle.
   */
  object SpecialWordsHolder {
    /**
     * None of these tokens are in JS_RESERVED_WORDS, so all of them stay JS identifier tokens.
     * EACH, GET and SET also appear in AS_SYNTACTIC_WORDS.
     */
    @JvmField
    val JS_SPECIAL_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JSTokenTypes.UNDEFINED_KEYWORD,

      // Used by ActionScript
      JSTokenTypes.EACH_KEYWORD,
      JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD
    )

    /**
     * AWAIT_KEYWORD and YIELD_KEYWORD also appear in JS_STRICT_KEYWORDS, and both remain JS
     * identifier tokens.
     */
    @JvmField
    val ES6_SPECIAL_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JSTokenTypes.FROM_KEYWORD, JSTokenTypes.OF_KEYWORD, // identifier in some cases!
      JSTokenTypes.DECORATOR_KEYWORD,
      JSTokenTypes.ASYNC_KEYWORD,
      JSTokenTypes.AWAIT_KEYWORD,
      JSTokenTypes.YIELD_KEYWORD,
      JSTokenTypes.ASSERT_KEYWORD,
      // e.g., 'defer from ...'
      JSTokenTypes.DEFER_KEYWORD,
      JSTokenTypes.SOURCE_KEYWORD,
      JSTokenTypes.ACCESSOR_KEYWORD,
      JSTokenTypes.USING_KEYWORD,
    )

    /**
     * These tokens are not reserved in any set, so they land in every identifier set.
     */
    @JvmField
    val FLOW_SPECIAL_WORDS: SyntaxElementTypeSet =
      syntaxElementTypeSetOf(JSTokenTypes.MIXED_KEYWORD, JSTokenTypes.MIXINS_KEYWORD,
                             JSTokenTypes.OPAQUE_KEYWORD, JSTokenTypes.PROTO_KEYWORD)

    /**
     * DEFAULT_KEYWORD is reserved in both JS and ActionScript. It therefore ends up in
     * IDENTIFIER_NAMES and PROPERTY_NAMES, but is dropped from the JS and AS identifier sets.
     */
    @JvmField
    val QML_SPECIAL_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JSTokenTypes.ALIAS_KEYWORD,
      JSTokenTypes.PROPERTY_KEYWORD,
      JSTokenTypes.READONLY_KEYWORD,
      JSTokenTypes.DEFAULT_KEYWORD,
      JSTokenTypes.SIGNAL_KEYWORD,
      // Built-in Types
      JSTokenTypes.REAL_KEYWORD,
      // Directives
      JSTokenTypes.PRAGMA_KEYWORD, JSTokenTypes.SINGLETON_KEYWORD,
      // Built-in types
      JSTokenTypes.LIST_KEYWORD,
      JSTokenTypes.URL_KEYWORD, JSTokenTypes.BOOL_KEYWORD, JSTokenTypes.DOUBLE_KEYWORD,
      // other
      JSTokenTypes.ON_KEYWORD,
      JSTokenTypes.REQUIRED_KEYWORD,
      // component allowed to be a property name
      JSTokenTypes.COMPONENT_KEYWORD
    )

    /**
     * AS_KEYWORD is listed here and in AS_RESERVED_WORDS, so it is a JS identifier token but not
     * an ActionScript one. BOOLEAN_KEYWORD is also in AS_SYNTACTIC_WORDS, so it stays an
     * identifier token in both.
     */
    @JvmField
    val TYPESCRIPT_ONLY_SPECIAL_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      // Specialization of 'IDENTIFIER_NAMES' set - 'TypeScript' related
      JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.REQUIRE_KEYWORD,
      JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.BOOLEAN_KEYWORD, JSTokenTypes.STRING_KEYWORD,
      JSTokenTypes.ANY_KEYWORD, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.AS_KEYWORD,
      JSTokenTypes.SATISFIES_KEYWORD, JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.BIGINT_KEYWORD,
      JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.GLOBAL_KEYWORD,
      JSTokenTypes.NEVER_KEYWORD, JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.KEYOF_KEYWORD, JSTokenTypes.AWAITED_KEYWORD,
      JSTokenTypes.INFER_KEYWORD, JSTokenTypes.UNKNOWN_KEYWORD, JSTokenTypes.ASSERTS_KEYWORD, JSTokenTypes.INTRINSIC_KEYWORD,
      JSTokenTypes.OUT_KEYWORD,
    )

    /**
     * INT_KEYWORD and UINT_KEYWORD are also in PRIMITIVE_TYPES. None of the three tokens is
     * reserved in any set, so each one is in every identifier set.
     */
    @JvmField
    val AS_SPECIAL_WORDS: SyntaxElementTypeSet = syntaxElementTypeSetOf(
      JSTokenTypes.INT_KEYWORD,
      JSTokenTypes.UINT_KEYWORD,
      JSTokenTypes.GOTO_KEYWORD
    )
  }
}
