// Stands in for the Python parser's element types.
package fleet.com.jetbrains.python

import com.intellij.platform.syntax.SyntaxElementType

/**
 * Only declaration, statement, name and argument node types are defined; the real set also has
 * expression types such as CALL_EXPRESSION and BINARY_EXPRESSION.
 */
object PyElementTypes {
  val FILE = SyntaxElementType("PY_FILE")
  val CLASS_DECLARATION = SyntaxElementType("CLASS_DECLARATION")
  val FUNCTION_DECLARATION = SyntaxElementType("FUNCTION_DECLARATION")
  val DECORATOR_LIST = SyntaxElementType("DECORATOR_LIST")
  val DECORATOR_CALL = SyntaxElementType("DECORATOR_CALL")
  val ARGUMENT_LIST = SyntaxElementType("ARGUMENT_LIST")
  val PARAMETER_LIST = SyntaxElementType("PARAMETER_LIST")
  val NAMED_PARAMETER = SyntaxElementType("NAMED_PARAMETER")
  val STATEMENT_LIST = SyntaxElementType("STATEMENT_LIST")
  val TARGET_EXPRESSION = SyntaxElementType("TARGET_EXPRESSION")
  val REFERENCE_EXPRESSION = SyntaxElementType("REFERENCE_EXPRESSION")
  val KEYWORD_ARGUMENT_EXPRESSION = SyntaxElementType("KEYWORD_ARGUMENT_EXPRESSION")
  val LAMBDA_EXPRESSION = SyntaxElementType("LAMBDA_EXPRESSION")
  val ASSIGNMENT_STATEMENT = SyntaxElementType("ASSIGNMENT_STATEMENT")
  val IF_STATEMENT = SyntaxElementType("IF_STATEMENT")
  val IF_PART_IF = SyntaxElementType("IF_PART_IF")
  val IF_PART_ELIF = SyntaxElementType("IF_PART_ELIF")
  val ELSE_PART = SyntaxElementType("ELSE_PART")
  val FOR_STATEMENT = SyntaxElementType("FOR_STATEMENT")
  val WHILE_STATEMENT = SyntaxElementType("WHILE_STATEMENT")
  val TRY_EXCEPT_STATEMENT = SyntaxElementType("TRY_EXCEPT_STATEMENT")
  val TRY_PART = SyntaxElementType("TRY_PART")
  val EXCEPT_PART = SyntaxElementType("EXCEPT_PART")
  val FINALLY_PART = SyntaxElementType("FINALLY_PART")
  val WITH_STATEMENT = SyntaxElementType("WITH_STATEMENT")
  val WITH_ITEM = SyntaxElementType("WITH_ITEM")
  val IMPORT_STATEMENT = SyntaxElementType("IMPORT_STATEMENT")
  val FROM_IMPORT_STATEMENT = SyntaxElementType("FROM_IMPORT_STATEMENT")
  val IMPORT_ELEMENT = SyntaxElementType("IMPORT_ELEMENT")
  val RETURN_STATEMENT = SyntaxElementType("RETURN_STATEMENT")
  val GLOBAL_STATEMENT = SyntaxElementType("GLOBAL_STATEMENT")
}
