/*
 * Describes each JavaScript-family dialect as a set of boolean flags plus a lexer factory, with
 * one shared holder per dialect in the companion object. createFeatureSet turns a holder's flags
 * into the set of language features it allows. DialectOptionHolderImpl caches that set on first
 * access, so subclass flags must not change afterwards. createLexer hands its two mode flags
 * straight to the factory given to the holder.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.util.lexer.FlexLexer
import fleet.com.intellij.lang.javascript.syntax.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.syntax.lexing._ECMA_4Lexer
import fleet.com.intellij.lang.javascript.syntax.lexing._ECMA_6Lexer
import fleet.com.intellij.lang.javascript.syntax.lexing._FLOWLexer
import fleet.com.intellij.lang.javascript.syntax.lexing._JS_1_5Lexer

interface DialectOptionHolder {
  val featureSet: Set<JSLanguageFeature>

  /**
   * Both flags are passed in the same order to the lexer factory of DialectOptionHolderImpl.
   */
  fun createLexer(highlightMode: Boolean, jsDocTypesMode: Boolean): FlexLexer

  val isTypeScript: Boolean
    get() = false

  val isECMA4: Boolean
    get() = false

  val isFlow: Boolean
    get() = false

  val isTSX: Boolean
    get() = false

  val isQML: Boolean
    get() = false

  val isECMA6: Boolean
    get() = false

  val hasJsSyntax: Boolean
    get() = true

  val isJSX: Boolean
    get() = false

  /**
   * Has no default, unlike the other dialect flags, so every holder must state it;
   * DialectOptionHolderImpl leaves it to each dialect.
   */
  val isJavaScript: Boolean

  val hasE4XStandard: Boolean

  /**
   * For constructor references such as ::_ECMA_4Lexer, each createLexer call builds a new lexer.
   */
  abstract class DialectOptionHolderImpl(private val lexerConstructor: (Boolean, Boolean) -> FlexLexer): DialectOptionHolder {
    /**
     * Among the holders built here, only JS_WITH_JSX and FLOW switch this on, which gives them
     * E4X.
     */
    override val hasE4XStandard: Boolean = false

    // Computed lazily so that the overridden dialect flags of subclasses are already initialized
    final override val featureSet: Set<JSLanguageFeature> by lazy { this.createFeatureSet() }

    final override fun createLexer(highlightMode: Boolean, jsDocTypesMode: Boolean): FlexLexer {
      return lexerConstructor(highlightMode, jsDocTypesMode)
    }
  }

  companion object {
    /**
     * Option holder for ECMA 4 language version
     */
    @JvmField
    val ECMA_4: DialectOptionHolder = object : DialectOptionHolderImpl(::_ECMA_4Lexer) {
      override val isECMA4: Boolean = true

      override val isJavaScript: Boolean = false
    }

    /**
     * Option holder for JS version with JSX extension
     */
    @JvmField
    val JS_WITH_JSX: DialectOptionHolder = object : DialectOptionHolderImpl(JsWithJsxLexerFactory) {
      override val isECMA6: Boolean = true

      override val isJSX: Boolean = true

      override val isJavaScript: Boolean = true

      override val hasE4XStandard: Boolean = true
    }

    /**
     * Option holder for plain JS version. JSX extension isn't supported
     */
    @JvmField
    val JS_WITHOUT_JSX: DialectOptionHolder = object : DialectOptionHolderImpl(::_ECMA_6Lexer) {
      // JS_WITHOUT_JSX and JS_1_5 set the same flags, so their feature sets match and they differ
      // only in the lexer they create.
      override val isECMA6: Boolean = true

      override val isJavaScript: Boolean = true
    }

    /**
     * Option holder for ECMA Script standard 1.5
     */
    @JvmField
    val JS_1_5: DialectOptionHolder = object : DialectOptionHolderImpl(::_JS_1_5Lexer) {
      override val isECMA6: Boolean = true

      override val isJavaScript: Boolean = true
    }

    @JvmField
    val TS: DialectOptionHolder = TsDialectOptionHolder(TsLexerFactory)

    @JvmField
    val TSX: DialectOptionHolder = TsxDialectOptionHolder(TsxLexerFactory)

    @JvmField
    val FLOW: DialectOptionHolder = object : DialectOptionHolderImpl(::_FLOWLexer) {
      override val isFlow: Boolean = true

      override val isJavaScript: Boolean = true

      // FLOW also reports isECMA6, so every feature gated on isECMA6 applies to it,
      // except BIG_INT and OPTIONAL_CHAINING_OPERATOR, which the ECMA6 branch below skips for Flow.
      override val isECMA6: Boolean = true

      override val hasE4XStandard: Boolean = true
    }

    @JvmField
    val OTHER: DialectOptionHolder = OtherDialectOptionHolder(OtherLexerFactory)


    @JvmStatic
    fun DialectOptionHolder.createFeatureSet(): Set<JSLanguageFeature> {
      // The number of enum entries is an upper bound on how many distinct features can be added.
      return buildSet(JSLanguageFeature.entries.size) {
        // Needed because inside buildSet `this` refers to the set being built, not the holder.
        val holder: DialectOptionHolder = this@createFeatureSet
        if (holder.hasE4XStandard || holder.isECMA4) add(JSLanguageFeature.E4X)
        if (holder.isECMA4) add(JSLanguageFeature.FOR_EACH)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.FOR_OF)
        if (holder.isECMA6 || holder.isTypeScript) {
          add(JSLanguageFeature.LET_DEFINITIONS)
          add(JSLanguageFeature.CONST_DEFINITIONS)
        }
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.YIELD_GENERATORS)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.DESTRUCTURING_PARAMETERS)
        // Added with no condition, so every holder's set contains ACCESSORS.
        add(JSLanguageFeature.ACCESSORS)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.ARROW_FUNCTIONS)
        if (holder.isECMA4 || holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.REST_PARAMETERS)
        if (holder.isTypeScript || holder.isFlow) add(JSLanguageFeature.GENERICS)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.IMPORT_DECLARATIONS)
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.EXPORT_DECLARATIONS)
        if (holder.isECMA4 || holder.isTypeScript || holder.isECMA6) add(JSLanguageFeature.CLASSES)
        if (holder.isECMA6 || holder.isTypeScript) {
          add(JSLanguageFeature.ANNOTATIONS)
          add(JSLanguageFeature.ASYNC_AWAIT)
          add(JSLanguageFeature.SHORTHAND_PROPERTY_NAMES)
          add(JSLanguageFeature.COMPUTED_PROPERTY_NAMES)
          add(JSLanguageFeature.METHOD_DEFINITION_SHORTHANDS)
        }
        if (holder.isECMA6 || holder.isTypeScript) {
          add(JSLanguageFeature.BINARY_AND_OCTAL_LITERALS)
          add(JSLanguageFeature.STRING_TEMPLATES)
        }
        // Unlike the neighbouring branches, TypeScript alone does not reach these two features.
        if (holder.isECMA6) {
          add(JSLanguageFeature.BIND_EXPRESSIONS)
          add(JSLanguageFeature.UNICODE_ESCAPES_WITH_BRACES)
        }
        if (holder.isFlow || holder.isTypeScript || holder.isECMA4) {
          add(JSLanguageFeature.TYPES)
          add(JSLanguageFeature.INTERFACES)
        }
        if (holder.isFlow || holder.isTypeScript || holder.isECMA6) {
          add(JSLanguageFeature.TRAILING_FUNCTION_COMMA)
          add(JSLanguageFeature.OPTIONAL_CATCH_BINDING)
        }
        // For JS_WITH_JSX, for example, this adds BIG_INT and OPTIONAL_CHAINING_OPERATOR; FLOW
        // reaches only the last four.
        if (holder.isECMA6) {
          if (!holder.isFlow) {
            add(JSLanguageFeature.BIG_INT)
            add(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR)
          }
          add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)
          add(JSLanguageFeature.THROW_EXPRESSIONS)
          add(JSLanguageFeature.DECORATOR_DECLARATIONS)
          add(JSLanguageFeature.PIPE_EXPRESSIONS)
        }
        // A holder with both isECMA6 and isTypeScript would add BIG_INT and PRIVATE_SHARP_SYNTAX
        // twice; the set keeps one copy.
        if (holder.isTypeScript) {
          add(JSLanguageFeature.BIG_INT)
          add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX)
        }
        if (holder.isTypeScript || holder.isECMA4 || holder.isFlow) add(JSLanguageFeature.VISIBILITY_MODIFIERS)
        if (holder.isTypeScript || holder.isECMA4 || holder.isECMA6) add(JSLanguageFeature.PARAMETER_INITIALIZERS)
        if (holder.isTypeScript || holder.isFlow) add(JSLanguageFeature.ENUMS)
        // OPTIONAL_CHAINING_OPERATOR is skipped for Flow above, but NULLISH_COALESCING is not, so
        // FLOW gets this through isECMA6.
        if (holder.isECMA6 || holder.isTypeScript) add(JSLanguageFeature.NULLISH_COALESCING)
      }
    }
  }
}
