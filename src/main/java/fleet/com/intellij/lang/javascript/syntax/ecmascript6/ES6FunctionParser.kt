/*
 * Extends the generic function parser with ES6 rules: decorators, `export`, `async` and
 * `get`/`set` before a function, `async function` declarations, async arrow functions and trailing
 * commas in parameter lists. parseAttributesList consumes these modifiers and records an `async`
 * in hadAsyncModifier. parseFunctionNoMarker then takes that flag and makes it the parser's async
 * context while the function is parsed, putting the outer context back afterwards. The attribute
 * list must therefore be parsed before the function it belongs to.
 */
package fleet.com.intellij.lang.javascript.syntax.ecmascript6

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.syntax.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.syntax.parsing.restoreParsingContext
import fleet.com.intellij.lang.javascript.syntax.parsing.saveAndUpdateParsingContext

open class ES6FunctionParser<T : JavaScriptParser>(parser: T) : FunctionParser<T>(parser) {
    /**
     * Set when parseAttributesList consumes `async`; the next parseFunctionNoMarker reads it and
     * clears it, so the flag does not carry over to a later function.
     */
    internal var hadAsyncModifier: Boolean = false

    override fun parseFunctionNoMarker(context: FunctionParser.Context, functionMarker: SyntaxTreeBuilder.Marker): Boolean {
        // The async context is swapped around the whole function: for `async function f() {}` the
        // flag is true, so the body parses as async, and the outer value comes back once the
        // function is done.
        val wasAsync = checkModifierAndSaveAsync()
        val result = super.parseFunctionNoMarker(context, functionMarker)
        restoreAsync(wasAsync)
        return result
    }

    override fun hasSupportDecorators(): Boolean = true

    override fun isFunctionDeclarationStart(): Boolean {
        val tokenType = builder.tokenType
        // `async` alone is not a declaration start; it counts only when the very next token is
        // `function`, so `async () => 1` is left to the arrow-function path.
        if (tokenType === JSTokenTypes.FUNCTION_KEYWORD ||
            tokenType === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD
        ) {
            return true
        }
        return false
    }

    override fun parseAttributesList(): Boolean {
        // A leading `[` returns false before any marker is created, so nothing is consumed.
        if (builder.tokenType === JSTokenTypes.LBRACKET) {
            return false
        }
        val modifierList = builder.mark()

        val hadAttributes = tryParseES7Decorators()

        // Decorators directly before `export default` close the list at once, leaving `export` and
        // everything after it unconsumed.
        if (hadAttributes && parser.statementParser.isExportDefault()) {
            modifierList.done(attributeListElementType)
            return true
        }

        var hadExport = false
        if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
            hadExport = true
            builder.advanceLexer()
        }
        // Decorators are looked for after `export` only when none came before it, so for `@a
        // export @b class` only `@a` is read here.
        if (!hadAttributes) {
            tryParseES7Decorators()
        }
        if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
            builder.advanceLexer()
            hadAsyncModifier = true
        }
        // `get`/`set` counts as a modifier only when not exported and followed by a property-name
        // start, so a method named `get` followed by `(` is left alone.
        if (!hadExport &&
            JSTokenTypes.GET_SET.contains(builder.tokenType) &&
            parser.expressionParser.isPropertyNameStart(
                builder.lookAhead(1)
            )
        ) {
            // skip the 'get'/'set' modifier
            builder.advanceLexer()
        }
        // Past the bracket check the list is always closed and true returned, even when nothing
        // was consumed.
        modifierList.done(attributeListElementType)
        return true
    }

    override fun parseArrowFunctionWithoutModifiers(arrowFunction: SyntaxTreeBuilder.Marker): Boolean {
        val modifiers = parseArrowFunctionAttributeList()

        // An `async` found here shapes the parsing context only while the arrow function is
        // parsed; the saved context is restored before returning.
        val savedContext = saveAndUpdateParsingContext(modifiers)

        val result = super.parseArrowFunctionWithoutModifiers(arrowFunction)

        restoreParsingContext(savedContext)
        return result
    }

    override fun isValidFirstParameterStart(next: SyntaxElementType?): Boolean {
        if (!super.isValidFirstParameterStart(next)) {
            return false
        }

        if (next === JSTokenTypes.ASYNC_KEYWORD) {
            // 'async' mean either function declaration or asynchronous arrow function
            // it depends on token after 'async'
            val nextLookAhead = builder.lookAhead(2)
            // After `async`, a `(` or `*` two tokens ahead rejects this position as a parameter
            // start.
            if (nextLookAhead === JSTokenTypes.LPAR || nextLookAhead === JSTokenTypes.MULT) {
                return false
            }
        }
        return true
    }

    /**
     * Accepts a trailing comma, as in `f(a, b,)` or `function f(a, b,) {}`.
     */
    override fun allowLastCommaInParameterAndArgumentList(): Boolean {
        return true
    }

    /**
     * `async` is taken as an arrow-function modifier only when followed by `(` or an identifier
     * name, as in `async x => x` or `async (a) => a`.
     */
    protected open fun isAcceptableLambdaTokenAfterAsync(tokenType: SyntaxElementType?): Boolean {
        return tokenType === JSTokenTypes.LPAR || parser.isIdentifierName(tokenType)
    }

    protected fun parseArrowFunctionAttributeList(): Set<JSModifiersStructure.JSModifiersParseResult> {
        return parser.parseModifiers(ARROW_FUNCTION_MODIFIERS, false) { isAcceptableLambdaTokenAfterAsync(it.tokenType) }
    }

    private fun checkModifierAndSaveAsync(): Boolean {
        val hadAsyncModifierPrevious = hadAsyncModifier
        hadAsyncModifier = false
        val wasAsync = parser.isAsyncContext
        parser.isAsyncContext = hadAsyncModifierPrevious
        return wasAsync
    }

    private fun restoreAsync(wasAsync: Boolean?) {
        parser.isAsyncContext = wasAsync ?: true
    }

    companion object {
        /**
         * The only modifier structure arrow functions accept: a single `async` keyword.
         */
        private val ARROW_FUNCTION_MODIFIERS: JSModifiersStructure = JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD)
    }
}
