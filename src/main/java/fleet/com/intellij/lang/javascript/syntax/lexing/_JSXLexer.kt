package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * JavaScript with JSX.
 */
class _JSXLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.JS_KEYWORDS, true, false)
