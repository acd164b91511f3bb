// Stands in for the Go plugin's token and element types.
package fleet.com.goide

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.psi.standin.LexSpec
import fleet.com.intellij.psi.standin.tokenTypes

/** The root of a parsed Go file. */
object GoFileElementType : SyntaxElementType("GO_FILE")

object GoTypes {
  val IDENTIFIER = SyntaxElementType("identifier")
  val WHITE_SPACE = SyntaxElementType("WHITE_SPACE")
  val LINE_COMMENT = SyntaxElementType("GO_LINE_COMMENT")
  val MULTILINE_COMMENT = SyntaxElementType("GO_MULTILINE_COMMENT")
  val STRING = SyntaxElementType("string")
  val CHAR = SyntaxElementType("char")
  val NUMBER = SyntaxElementType("number")
  val BAD_CHARACTER = SyntaxElementType("BAD_CHARACTER")

  val KEYWORDS = ("break case chan const continue default defer else fallthrough for func go goto if import interface " +
    "map package range return select struct switch type var").split(' ').associateWith { SyntaxElementType(it) }

  val OPERATIONS = tokenTypes(
    mapOf(
      "(" to "(", ")" to ")", "[" to "[", "]" to "]", "{" to "{", "}" to "}", "," to ",", "." to ".", ";" to ";",
      ":" to ":", ":=" to ":=", "=" to "=", "..." to "...", "+" to "+", "-" to "-", "*" to "*", "/" to "/", "%" to "%",
      "&" to "&", "|" to "|", "^" to "^", "<<" to "<<", ">>" to ">>", "&^" to "&^", "+=" to "+=", "-=" to "-=",
      "*=" to "*=", "/=" to "/=", "%=" to "%=", "&=" to "&=", "|=" to "|=", "^=" to "^=", "<<=" to "<<=",
      ">>=" to ">>=", "&^=" to "&^=", "&&" to "&&", "||" to "||", "<-" to "<-", "++" to "++", "--" to "--",
      "==" to "==", "<" to "<", ">" to ">", "!=" to "!=", "<=" to "<=", ">=" to ">=", "!" to "!", "~" to "~",
    )
  ) { SyntaxElementType(it) }

  /**
   * Raw strings lex as STRING and every numeral as NUMBER here, while the Go plugin's lexer gives
   * raw strings and int, float, hex and imaginary literals token types of their own.
   */
  val SPEC = LexSpec(
    IDENTIFIER, WHITE_SPACE, LINE_COMMENT, MULTILINE_COMMENT, STRING, CHAR, NUMBER, BAD_CHARACTER, KEYWORDS, OPERATIONS,
    tripleQuotes = false,
  )

  val PACKAGE_CLAUSE = SyntaxElementType("PACKAGE_CLAUSE")
  val IMPORT_DECLARATION = SyntaxElementType("IMPORT_DECLARATION")
  val IMPORT_SPEC = SyntaxElementType("IMPORT_SPEC")
  val FUNCTION_DECLARATION = SyntaxElementType("FUNCTION_DECLARATION")
  val METHOD_DECLARATION = SyntaxElementType("METHOD_DECLARATION")
  val RECEIVER = SyntaxElementType("RECEIVER")
  val SIGNATURE = SyntaxElementType("SIGNATURE")
  val PARAMETERS = SyntaxElementType("PARAMETERS")
  val PARAMETER_DECLARATION = SyntaxElementType("PARAMETER_DECLARATION")
  val PARAM_DEFINITION = SyntaxElementType("PARAM_DEFINITION")
  val RESULT = SyntaxElementType("RESULT")
  val TYPE_PARAMETERS = SyntaxElementType("TYPE_PARAMETERS")
  val TYPE_PARAMETER_DECLARATION = SyntaxElementType("TYPE_PARAMETER_DECLARATION")
  val TYPE_DECLARATION = SyntaxElementType("TYPE_DECLARATION")
  val TYPE_SPEC = SyntaxElementType("TYPE_SPEC")
  val SPEC_TYPE = SyntaxElementType("SPEC_TYPE")
  val STRUCT_TYPE = SyntaxElementType("STRUCT_TYPE")
  val FIELD_DECLARATION = SyntaxElementType("FIELD_DECLARATION")
  val FIELD_DEFINITION = SyntaxElementType("FIELD_DEFINITION")
  val ANONYMOUS_FIELD_DEFINITION = SyntaxElementType("ANONYMOUS_FIELD_DEFINITION")
  val INTERFACE_TYPE = SyntaxElementType("INTERFACE_TYPE")
  val METHOD_SPEC = SyntaxElementType("METHOD_SPEC")
  val FUNCTION_TYPE = SyntaxElementType("FUNCTION_TYPE")
  val VAR_DECLARATION = SyntaxElementType("VAR_DECLARATION")
  val VAR_SPEC = SyntaxElementType("VAR_SPEC")
  val VAR_DEFINITION = SyntaxElementType("VAR_DEFINITION")
  val SHORT_VAR_DECLARATION = SyntaxElementType("SHORT_VAR_DECLARATION")
  val CONST_DECLARATION = SyntaxElementType("CONST_DECLARATION")
  val CONST_SPEC = SyntaxElementType("CONST_SPEC")
  val CONST_DEFINITION = SyntaxElementType("CONST_DEFINITION")
  val BLOCK = SyntaxElementType("BLOCK")
  val IF_STATEMENT = SyntaxElementType("IF_STATEMENT")
  val FOR_STATEMENT = SyntaxElementType("FOR_STATEMENT")
  val SWITCH_STATEMENT = SyntaxElementType("SWITCH_STATEMENT")
  val SELECT_STATEMENT = SyntaxElementType("SELECT_STATEMENT")
  val RETURN_STATEMENT = SyntaxElementType("RETURN_STATEMENT")
  val LABELED_STATEMENT = SyntaxElementType("LABELED_STATEMENT")
  val FUNCTION_LIT = SyntaxElementType("FUNCTION_LIT")
  val REFERENCE_EXPRESSION = SyntaxElementType("REFERENCE_EXPRESSION")
}
