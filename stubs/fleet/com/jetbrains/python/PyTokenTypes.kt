// Stands in for the Python lexer's token types.
package fleet.com.jetbrains.python

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.psi.standin.LexSpec
import fleet.com.intellij.psi.standin.TemplateTokens
import fleet.com.intellij.psi.standin.tokenTypes

object PyTokenTypes {
  val IDENTIFIER = SyntaxElementType("IDENTIFIER")
  val SPACE = SyntaxElementType("SPACE")
  val END_OF_LINE_COMMENT = SyntaxElementType("END_OF_LINE_COMMENT")
  /**
   * One string and one number type replace the real lexer's separate string, integer, float and
   * imaginary literal types.
   */
  val STRING_LITERAL = SyntaxElementType("STRING_LITERAL")
  val NUMBER_LITERAL = SyntaxElementType("NUMBER_LITERAL")
  val BAD_CHARACTER = SyntaxElementType("BAD_CHARACTER")
  val FSTRING_START = SyntaxElementType("FSTRING_START")
  val FSTRING_END = SyntaxElementType("FSTRING_END")
  val FSTRING_TEXT = SyntaxElementType("FSTRING_TEXT")
  val FSTRING_FRAGMENT_START = SyntaxElementType("FSTRING_FRAGMENT_START")
  val FSTRING_FRAGMENT_END = SyntaxElementType("FSTRING_FRAGMENT_END")

  val KEYWORDS = ("False None True and as assert async await break class continue def del elif else except finally " +
    "for from global if import in is lambda nonlocal not or pass raise return try while with yield").split(' ')
    .associateWith { SyntaxElementType(it.uppercase() + "_KEYWORD") }

  val OPERATIONS = tokenTypes(
    mapOf(
      "(" to "LPAR", ")" to "RPAR", "[" to "LBRACKET", "]" to "RBRACKET", "{" to "LBRACE", "}" to "RBRACE",
      "," to "COMMA", "." to "DOT", ";" to "SEMICOLON", ":" to "COLON", "=" to "EQ", "->" to "RARROW",
      "+" to "PLUS", "-" to "MINUS", "*" to "MULT", "/" to "DIV", "//" to "FLOORDIV", "%" to "PERC", "**" to "EXP",
      "@" to "AT", "&" to "AND", "|" to "OR", "^" to "XOR", "~" to "TILDE", "<<" to "LTLT", ">>" to "GTGT", "<" to "LT",
      ">" to "GT", "<=" to "LE", ">=" to "GE", "==" to "EQEQ", "!=" to "NE", "+=" to "PLUSEQ", "-=" to "MINUSEQ",
      "*=" to "MULTEQ", "/=" to "DIVEQ", "//=" to "FLOORDIVEQ", "%=" to "PERCEQ", "**=" to "EXPEQ", "@=" to "ATEQ",
      "&=" to "ANDEQ", "|=" to "OREQ", "^=" to "XOREQ", "<<=" to "LTLTEQ", ">>=" to "GTGTEQ", ":=" to "COLONEQ",
      "..." to "ELLIPSIS",
    )
  ) { SyntaxElementType(it) }

  val SPEC = LexSpec(
    IDENTIFIER, SPACE, END_OF_LINE_COMMENT, END_OF_LINE_COMMENT, STRING_LITERAL, STRING_LITERAL, NUMBER_LITERAL,
    BAD_CHARACTER, KEYWORDS, OPERATIONS, lineCommentStart = "#", singleQuoteString = true,
    stringPrefixes = setOf("r", "u", "b", "rb", "br"),
    templates = TemplateTokens(FSTRING_START, FSTRING_END, FSTRING_TEXT, FSTRING_FRAGMENT_START, FSTRING_FRAGMENT_START, FSTRING_FRAGMENT_END, fStrings = true),
  )
}
