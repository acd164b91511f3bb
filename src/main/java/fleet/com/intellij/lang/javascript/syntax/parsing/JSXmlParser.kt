package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import fleet.com.intellij.lang.javascript.syntax.JSElementTypes

/**
 * Parser of XML literals inside expressions. This base one serves dialects without XML: no token starts a tag.
 */
open class JSXmlParser protected constructor(protected val parser: JavaScriptParser?,
                                             protected val builder: SyntaxTreeBuilder,
                                             protected val embeddedJsxElementTypes: SyntaxElementTypeSet?) {
  /**
   * No embedded JSX type set is kept in this form; the parser is available for embedded
   * expressions.
   */
  constructor(parser: JavaScriptParser) : this(parser, parser.builder, null)

  /**
   * parser stays null here, so subclasses must cope without expression parsing.
   */
  constructor(builder: SyntaxTreeBuilder, embeddedJsxElementTypes: SyntaxElementTypeSet) : this(null, builder, embeddedJsxElementTypes)

  open fun getXmlLiteralExpression(): SyntaxElementType = JSElementTypes.XML_LITERAL_EXPRESSION

  open fun isXmlTagStart(tokenType: SyntaxElementType?): Boolean = false

  /**
   * Parses one tag with its content; [openTags] holds the names of the tags still open around it.
   */
  open fun parseTag(openTags: MutableList<String>) {
    // One token is consumed after the error so the caller always makes progress.
    builder.error("XML literals are not supported here")
    builder.advanceLexer()
  }
}
