package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

/**
 * Parser of XML literals built from the lexer's XML tokens (JSX).
 */
open class JSXmlTokensParser : JSXmlParser {
  constructor(parser: JavaScriptParser) : super(parser)

  constructor(builder: SyntaxTreeBuilder, embeddedJsxElementTypes: SyntaxElementTypeSet) : super(builder, embeddedJsxElementTypes)
}
