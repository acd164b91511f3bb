package fleet.com.intellij.lang.javascript.syntax.lexing

class _JS_1_5Lexer(highlightMode: Boolean, jsDocTypesMode: Boolean) : JSLexerNotWritten()
