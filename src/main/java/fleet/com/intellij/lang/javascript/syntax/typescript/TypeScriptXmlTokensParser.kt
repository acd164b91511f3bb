package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.SyntaxElementType
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.parsing.JSXmlTokensParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

/**
 * The XML literals of TypeScript JSX; in plain TypeScript the lexer makes no tag tokens, so it
 * never starts.
 */
open class TypeScriptXmlTokensParser(parser: JavaScriptParser) : JSXmlTokensParser(parser) {
  /**
   * Every XML literal gets the JSX literal expression type.
   */
  override fun getXmlLiteralExpression(): SyntaxElementType = JSElementTypes.JSX_XML_LITERAL_EXPRESSION
}
