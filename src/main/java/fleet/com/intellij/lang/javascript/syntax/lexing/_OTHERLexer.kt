package fleet.com.intellij.lang.javascript.syntax.lexing

class _OTHERLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
