package fleet.com.intellij.lang.javascript.syntax.lexing

class _TSLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
