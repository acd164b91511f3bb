package fleet.com.intellij.lang.javascript.syntax.lexing

class _JSXLexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
