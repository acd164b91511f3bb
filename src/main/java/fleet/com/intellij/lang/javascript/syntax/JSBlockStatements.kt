/*
 * Groups four lazily parsed block-statement element types for one JavaScript dialect, one for each
 * combination of the async and generator flags. Each instance is built through the private
 * constructor from a name prefix and a parser factory, and all four of its types share that
 * factory. Callers take a dialect instance from the companion, then call get with the enclosing
 * function's flags to get the element type for a block.
 */
package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.ecmascript6.ES6Parser
import fleet.com.intellij.lang.javascript.syntax.flow.FlowJSParser
import fleet.com.intellij.lang.javascript.syntax.jsx.JSXParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.syntax.typescript.TypeScriptParser

/**
 * Lazy elements for block statements, parsed on demand.
 */
class JSBlockStatements private constructor(languageDialect: JSLanguageDialect, elementNamePrefix: String, blockParserFactory: (SyntaxTreeBuilder) -> JavaScriptParser) {
    /**
     * Names are the prefix plus BLOCK_STATEMENT, so all four types here share one name, for
     * example JS_BLOCK_STATEMENT, and differ only in the flags their parser receives.
     */
    @JvmField
    val NORMAL = JSBlockStatementLazyElementType(elementNamePrefix, false, false, blockParserFactory)
    @JvmField
    val ASYNC = JSBlockStatementLazyElementType(elementNamePrefix, true, false, blockParserFactory)
    @JvmField
    val GENERATOR = JSBlockStatementLazyElementType(elementNamePrefix, false, true, blockParserFactory)
    @JvmField
    val ASYNC_GENERATOR = JSBlockStatementLazyElementType(elementNamePrefix, true, true, blockParserFactory)
    /**
     * Holds all four types of this instance, so one membership test covers every flag combination.
     */
    @JvmField
    val ALL_ELEMENTS = syntaxElementTypeSetOf(NORMAL, ASYNC, GENERATOR, ASYNC_GENERATOR)

    /**
     * Async is tested first. For example, get(true, false) returns ASYNC, get(false, true) returns
     * GENERATOR, and get(true, true) returns ASYNC_GENERATOR.
     */
    fun get(isAsyncContext: Boolean, isGeneratorContext: Boolean): SyntaxElementType {
        return if (isAsyncContext && isGeneratorContext) ASYNC_GENERATOR
        else if (isAsyncContext) ASYNC
        else if (isGeneratorContext) GENERATOR
        else NORMAL
    }

    companion object {
        @JvmField
        val JS = JSBlockStatements(JSLanguageDialect.JavaScript, "JS_") { JavaScriptParser(JSLanguageDialect.JavaScript, it) }

        @JvmField
        val ES6 = JSBlockStatements(JSLanguageDialect.ECMAScript6, "ES6_") { ES6Parser(JSLanguageDialect.ECMAScript6, it) }

        @JvmField
        val JSX = JSBlockStatements(JSLanguageDialect.JSXHarmony, "JSX_") { JSXParser(JSLanguageDialect.JSXHarmony, it) }

        /**
         * The lambda reads TS only when a block is parsed, and by then TS is assigned. The
         * explicit type is required because the initializer refers to the property itself. TSX
         * below follows the same pattern.
         */
        @JvmField
        val TS: JSBlockStatements = JSBlockStatements(JSLanguageDialect.TypeScript, "TS_") { TypeScriptParser(JSLanguageDialect.TypeScript, TS, it) }

        @JvmField
        val TSX: JSBlockStatements = JSBlockStatements(JSLanguageDialect.TypeScriptJSX, "TSX_") { TypeScriptParser(JSLanguageDialect.TypeScriptJSX, TSX, it) }

        @JvmField
        val FLOW = JSBlockStatements(JSLanguageDialect.FlowJS, "FLOW_") { FlowJSParser(it) }
    }
}
