package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * JavaScript without JSX.
 */
class _ECMA_6Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.JS_KEYWORDS, false, false)
