package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * ActionScript words, no JSX.
 */
class _ECMA_4Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.AS_KEYWORDS, false, false)
