// Stands in for the Java lexer's token types.
package fleet.com.intellij.psi.java

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.psi.standin.LexSpec
import fleet.com.intellij.psi.standin.tokenTypes

object JavaTokenType {
  val IDENTIFIER = SyntaxElementType("IDENTIFIER")
  val WHITE_SPACE = SyntaxElementType("WHITE_SPACE")
  val END_OF_LINE_COMMENT = SyntaxElementType("END_OF_LINE_COMMENT")
  val C_STYLE_COMMENT = SyntaxElementType("C_STYLE_COMMENT")
  val STRING_LITERAL = SyntaxElementType("STRING_LITERAL")
  val CHARACTER_LITERAL = SyntaxElementType("CHARACTER_LITERAL")
  /**
   * This one type covers every number, and with the default tripleQuotes a `"""` text block lexes
   * as STRING_LITERAL. The Java lexer instead gives INTEGER_LITERAL, LONG_LITERAL, FLOAT_LITERAL,
   * DOUBLE_LITERAL and TEXT_BLOCK_LITERAL.
   */
  val NUMBER_LITERAL = SyntaxElementType("NUMBER_LITERAL")
  val BAD_CHARACTER = SyntaxElementType("BAD_CHARACTER")

  val KEYWORDS = ("abstract assert boolean break byte case catch char class const continue default do double else enum " +
    "extends false final finally float for goto if implements import instanceof int interface long native new null " +
    "package private protected public return short static strictfp super switch synchronized this throw throws " +
    "transient true try void volatile while").split(' ').associateWith { SyntaxElementType(it.uppercase() + "_KEYWORD") }

  /** Restricted identifiers: lexed as IDENTIFIER, remapped where they act as keywords. */
  val SOFT_KEYWORDS = listOf("var", "record", "permits", "sealed").associateWith { SyntaxElementType(it.uppercase() + "_KEYWORD") }

  val OPERATIONS = tokenTypes(
    mapOf(
      "(" to "LPARENTH", ")" to "RPARENTH", "{" to "LBRACE", "}" to "RBRACE", "[" to "LBRACKET", "]" to "RBRACKET",
      ";" to "SEMICOLON", "," to "COMMA", "." to "DOT", "..." to "ELLIPSIS", "@" to "AT", "::" to "DOUBLE_COLON",
      "=" to "EQ", ">" to "GT", "<" to "LT", "!" to "EXCL", "~" to "TILDE", "?" to "QUEST", ":" to "COLON",
      "->" to "ARROW", "==" to "EQEQ", "<=" to "LE", ">=" to "GE", "!=" to "NE", "&&" to "ANDAND", "||" to "OROR",
      "++" to "PLUSPLUS", "--" to "MINUSMINUS", "+" to "PLUS", "-" to "MINUS", "*" to "ASTERISK", "/" to "DIV",
      "&" to "AND", "|" to "OR", "^" to "XOR", "%" to "PERC", "<<" to "LTLT", "+=" to "PLUSEQ", "-=" to "MINUSEQ",
      "*=" to "ASTERISKEQ", "/=" to "DIVEQ", "&=" to "ANDEQ", "|=" to "OREQ", "^=" to "XOREQ", "%=" to "PERCEQ",
      "<<=" to "LTLTEQ", ">>=" to "GTGTEQ", ">>>=" to "GTGTGTEQ",
    )
  ) { SyntaxElementType(it) }

  val SPEC = LexSpec(
    IDENTIFIER, WHITE_SPACE, END_OF_LINE_COMMENT, C_STYLE_COMMENT, STRING_LITERAL, CHARACTER_LITERAL, NUMBER_LITERAL,
    BAD_CHARACTER, KEYWORDS, OPERATIONS,
  )
}
