package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes

/**
 * XML literals in expressions. This base is used by dialects without XML literals: it sees no tag
 * start, so it never parses anything. JSXmlTokensParser does the real work.
 */
open class JSXmlParser(protected val builder: SyntaxTreeBuilder, protected val parser: JavaScriptParser?) {
  constructor(parser: JavaScriptParser) : this(parser.builder, parser)

  open fun getXmlLiteralExpression(): SyntaxElementType = JSElementTypes.XML_LITERAL_EXPRESSION

  open fun isXmlTagStart(tokenType: SyntaxElementType?): Boolean = false

  open fun parseTag(openTags: MutableList<String>) {}
}
