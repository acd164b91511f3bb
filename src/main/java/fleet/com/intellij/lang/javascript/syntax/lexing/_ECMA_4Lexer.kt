package fleet.com.intellij.lang.javascript.syntax.lexing

class _ECMA_4Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
