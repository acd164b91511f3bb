package fleet.com.intellij.lang.javascript.syntax.lexing

class _ECMA_6Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
