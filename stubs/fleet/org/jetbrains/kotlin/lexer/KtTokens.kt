// Stands in for the Kotlin lexer's token types.
package fleet.org.jetbrains.kotlin.lexer

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.psi.standin.LexSpec
import fleet.com.intellij.psi.standin.TemplateTokens
import fleet.com.intellij.psi.standin.tokenTypes

object KtTokens {
  val IDENTIFIER = SyntaxElementType("IDENTIFIER")
  val WHITE_SPACE = SyntaxElementType("WHITE_SPACE")
  val EOL_COMMENT = SyntaxElementType("EOL_COMMENT")
  val BLOCK_COMMENT = SyntaxElementType("BLOCK_COMMENT")
  val STRING_LITERAL = SyntaxElementType("STRING_LITERAL")
  val CHARACTER_LITERAL = SyntaxElementType("CHARACTER_LITERAL")
  /**
   * All number literals share this one type in this stub, whereas the real Kotlin KtTokens gives
   * integer and floating-point literals separate types, INTEGER_LITERAL and FLOAT_LITERAL.
   */
  val NUMBER_LITERAL = SyntaxElementType("NUMBER_LITERAL")
  val BAD_CHARACTER = SyntaxElementType("BAD_CHARACTER")
  val OPEN_QUOTE = SyntaxElementType("OPEN_QUOTE")
  val CLOSING_QUOTE = SyntaxElementType("CLOSING_QUOTE")
  val REGULAR_STRING_PART = SyntaxElementType("REGULAR_STRING_PART")
  val SHORT_TEMPLATE_ENTRY_START = SyntaxElementType("SHORT_TEMPLATE_ENTRY_START")
  val LONG_TEMPLATE_ENTRY_START = SyntaxElementType("LONG_TEMPLATE_ENTRY_START")
  val LONG_TEMPLATE_ENTRY_END = SyntaxElementType("LONG_TEMPLATE_ENTRY_END")

  /** Hard keywords (and catch/finally/import) by their text. */
  val KEYWORDS = ("as break catch class continue do else false finally for fun if import in interface is null object " +
    "package return super this throw true try typealias typeof val var when while").split(' ')
    .associateWith { SyntaxElementType(it.uppercase() + "_KEYWORD") }

  /** Soft keywords: lexed as IDENTIFIER, remapped where they act as keywords. */
  val SOFT_KEYWORDS = ("abstract actual annotation by companion const constructor crossinline data enum expect external " +
    "final get infix init inline inner internal lateinit noinline open operator out override private protected " +
    "public reified sealed set suspend tailrec value vararg where").split(' ')
    .associateWith { SyntaxElementType(it.uppercase() + "_KEYWORD") }

  val OPERATIONS = tokenTypes(
    mapOf(
      "(" to "LPAR", ")" to "RPAR", "{" to "LBRACE", "}" to "RBRACE", "[" to "LBRACKET", "]" to "RBRACKET",
      "," to "COMMA", "." to "DOT", ";" to "SEMICOLON", ":" to "COLON", "::" to "COLONCOLON", "=" to "EQ",
      "->" to "ARROW", "?." to "SAFE_ACCESS", "?:" to "ELVIS", ".." to "RANGE", "..<" to "RANGE_UNTIL", "@" to "AT",
      "?" to "QUEST", "!!" to "EXCLEXCL", "==" to "EQEQ", "!=" to "EXCLEQ", "===" to "EQEQEQ", "!==" to "EXCLEQEQEQ",
      "<" to "LT", ">" to "GT", "<=" to "LTEQ", ">=" to "GTEQ", "&&" to "ANDAND", "||" to "OROR", "!" to "EXCL",
      "+" to "PLUS", "-" to "MINUS", "*" to "MUL", "/" to "DIV", "%" to "PERC", "++" to "PLUSPLUS", "--" to "MINUSMINUS",
      "+=" to "PLUSEQ", "-=" to "MINUSEQ", "*=" to "MULTEQ", "/=" to "DIVEQ", "%=" to "PERCEQ", "#" to "HASH",
      "&" to "AND", "|" to "OR", "$" to "DOLLAR",
    )
  ) { SyntaxElementType(it) }

  val SPEC = LexSpec(
    IDENTIFIER, WHITE_SPACE, EOL_COMMENT, BLOCK_COMMENT, STRING_LITERAL, CHARACTER_LITERAL, NUMBER_LITERAL, BAD_CHARACTER,
    KEYWORDS, OPERATIONS, backtickIdentifier = true,
    templates = TemplateTokens(OPEN_QUOTE, CLOSING_QUOTE, REGULAR_STRING_PART, SHORT_TEMPLATE_ENTRY_START, LONG_TEMPLATE_ENTRY_START, LONG_TEMPLATE_ENTRY_END),
  )
}
