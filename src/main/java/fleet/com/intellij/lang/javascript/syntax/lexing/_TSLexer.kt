package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * TypeScript without JSX: `<` is always a less-than or a type bracket.
 */
class _TSLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.TS_KEYWORDS, false, false)
