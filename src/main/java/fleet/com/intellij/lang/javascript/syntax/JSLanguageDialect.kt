/*
 * Models JavaScript dialects as a tree of singleton objects, each naming its base dialect.
 * Constructing a dialect registers it with its base and, when that base is not JavaScript, with
 * JavaScript directly, so the root lists every dialect. Registration records direct children and
 * walks up the base chain to record transitive ones; isAtLeast follows the same chain upward.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxLanguage


abstract class JSLanguageDialect protected constructor(
  val id: String,
  val optionHolder: DialectOptionHolder,
  val baseDialect: JSLanguageDialect?,
  vararg val mimeTypes: String,
) {

  private val _dialects: MutableSet<JSLanguageDialect> = mutableSetOf()
  /**
   * Filled by registerDialect walking the base chain; for example, TypeScriptJSX lands in both
   * TypeScript's set and JavaScript's set.
   */
  private val _transitiveDialects: MutableSet<JSLanguageDialect> = mutableSetOf()

  val syntaxLanguage: SyntaxLanguage = SyntaxLanguage(id)

  init {
    baseDialect?.registerDialect(this)
    // Dialects not directly based on JavaScript are also registered with JavaScript itself
    if (baseDialect != JavaScript && this != JavaScript) {
      JavaScript.registerDialect(this)
    }
  }

  val dialects: Set<JSLanguageDialect>
    get() = _dialects

  val transitiveDialects: Set<JSLanguageDialect>
    get() = _transitiveDialects

  protected fun registerDialect(dialect: JSLanguageDialect) {
    _dialects.add(dialect)
    // The walk starts at this dialect, so the new dialect goes into this dialect's own transitive
    // set as well as each ancestor's.
    var current: JSLanguageDialect? = this
    while (current != null) {
      current._transitiveDialects.add(dialect)
      current = current.baseDialect
    }
  }

  fun unregisterDialect(language: JSLanguageDialect) {
    // Only the direct sets change here; transitiveDialects keep the entry.
    _dialects.remove(language)
    if (this != JavaScript) {
      JavaScript.unregisterDialect(language)
    }
  }

  object JavaScript : JSLanguageDialect(
    "JavaScript",
    DialectOptionHolder.JS_WITH_JSX,
    null,
    "text/javascript", "application/javascript", "application/x-javascript", "jscript", "javascript", "javascript1.2",
    "text/ecmascript", "application/ecmascript", "text/paperscript")

  object ECMAScript6 : JSLanguageDialect(
    "ECMAScript 6",
    DialectOptionHolder.JS_WITH_JSX,
    JavaScript,
    "text/ecmascript-6", "module", "es6")

  object TypeScript : JSLanguageDialect(
    "TypeScript",
    DialectOptionHolder.TS,
    JavaScript
  )

  object TypeScriptJSX : JSLanguageDialect(
    "TypeScript JSX",
    DialectOptionHolder.TSX,
    TypeScript,
    "text/tsx", "tsx")

  object FlowJS : JSLanguageDialect(
    "Flow JS",
    DialectOptionHolder.FLOW,
    ECMAScript6)

  object JSXHarmony : JSLanguageDialect(
    "JSX Harmony",
    DialectOptionHolder.JS_WITH_JSX,
    ECMAScript6,
    "text/jsx",
    "text/babel")

  open fun isAtLeast(other: JSLanguageDialect): Boolean {
    /**
     * For example, FlowJS.isAtLeast(JavaScript) is true through ECMAScript6, while
     * JavaScript.isAtLeast(FlowJS) is false.
     */
    return this == other || (baseDialect?.isAtLeast(other) == true)
  }
}
