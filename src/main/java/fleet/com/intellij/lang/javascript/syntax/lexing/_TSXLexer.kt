package fleet.com.intellij.lang.javascript.syntax.lexing

class _TSXLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
