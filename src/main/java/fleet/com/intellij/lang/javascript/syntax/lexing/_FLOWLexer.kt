package fleet.com.intellij.lang.javascript.syntax.lexing

/**
 * Flow: JavaScript with JSX and the Flow words.
 */
class _FLOWLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerCore(JSLexerCore.FLOW_KEYWORDS, true, true)
