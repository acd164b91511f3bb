package fleet.com.intellij.lang.javascript.syntax.lexing

class _FLOWLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
