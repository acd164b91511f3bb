package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * JavaScript without JSX.
 */
class _JS_1_5Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.JS_KEYWORDS, false, false)
