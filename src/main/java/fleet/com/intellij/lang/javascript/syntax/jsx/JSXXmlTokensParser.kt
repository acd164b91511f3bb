/*
 * Specializes XML token parsing for JSX so that XML literals are built as JSX literal expression
 * nodes.
 */
package fleet.com.intellij.lang.javascript.syntax.jsx

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.parsing.JSXmlTokensParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

open class JSXXmlTokensParser : JSXmlTokensParser {
  constructor(parser: JavaScriptParser) : super(parser)
  /**
   * Either wraps an existing JavaScript parser or works from a bare tree builder with a set of
   * embedded JSX element types.
   */
  constructor(builder: SyntaxTreeBuilder, embeddedJsxElementTypes: SyntaxElementTypeSet) : super(builder, embeddedJsxElementTypes)

  override fun getXmlLiteralExpression(): SyntaxElementType {
    return JSElementTypes.JSX_XML_LITERAL_EXPRESSION
  }
}
