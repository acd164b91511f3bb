package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * TypeScript with JSX.
 */
class _TSXLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.TS_KEYWORDS, true, false)
