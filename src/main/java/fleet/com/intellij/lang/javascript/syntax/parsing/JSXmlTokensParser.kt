/*
 * Builds tree nodes for JSX-style XML literals from the tokens the lexer emits in its tag and
 * content modes. parseTag marks an element, reads its name and attributes, and passes its content
 * to parseContent. parseContent loops over text runs, `{}` expressions and nested tags, recursing
 * into parseTag, and returns at any other token, where parseTag expects the closing tag. openTags
 * is a stack of enclosing tag names, pushed and popped around content. Problems are reported with
 * builder.error, and parsing goes on.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.intellij.lang.javascript.syntax.JSElementTypes
import fleet.com.intellij.lang.javascript.syntax.JSTokenTypes
import fleet.com.intellij.lang.javascript.syntax.JavaScriptSyntaxBundle

/**
 * Parses the XML tokens of the lexer's tag mode into one literal node per element (`<a ...>...</a>`
 * or the fragment `<>...</>`), with XML_ATTRIBUTE, XML_ATTRIBUTE_VALUE, XML_TEXT and
 * EMBEDDED_EXPRESSION (`{...}`) children; nested elements are literal nodes of their own.
 */
open class JSXmlTokensParser : JSXmlParser {
  /**
   * With a parser, `{}` contents are parsed as script expressions.
   */
  constructor(parser: JavaScriptParser) : super(parser)

  /**
   * Without a parser the code inside `{}` is not parsed: it is skipped to the closing brace.
   */
  constructor(builder: SyntaxTreeBuilder, embeddedJsxElementTypes: SyntaxElementTypeSet) : super(builder, embeddedJsxElementTypes)

  /**
   * Both `<` and the fragment opener `<>` start an element.
   */
  override fun isXmlTagStart(tokenType: SyntaxElementType?): Boolean =
    tokenType === JSTokenTypes.XML_START_TAG_START || tokenType === JSTokenTypes.XML_START_TAG_LIST

  override fun parseTag(openTags: MutableList<String>) {
    val element = builder.mark()
    // A fragment has no name or attributes: only content, then `</>`.
    if (builder.tokenType === JSTokenTypes.XML_START_TAG_LIST) {
      builder.advanceLexer()
      parseContent(openTags)
      if (builder.tokenType === JSTokenTypes.XML_END_TAG_LIST) builder.advanceLexer()
      else builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.xml.element"))
      element.done(getXmlLiteralExpression())
      return
    }
    builder.advanceLexer()
    // The name is read before advancing; when there is no token it is null and is pushed as an
    // empty string.
    val name = builder.tokenText
    if (builder.tokenType === JSTokenTypes.XML_TAG_NAME) builder.advanceLexer()
    else builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.missing.tag.name"))
    // Attributes are named ones or spread-style `{...}` expressions.
    while (builder.tokenType === JSTokenTypes.XML_NAME || builder.tokenType === JSTokenTypes.XML_LBRACE) {
      parseAttribute()
    }
    if (builder.tokenType === JSTokenTypes.XML_EMPTY_TAG_END) {
      builder.advanceLexer()
    }
    else if (builder.tokenType === JSTokenTypes.XML_TAG_END) {
      builder.advanceLexer()
      openTags.add(name ?: "")
      parseContent(openTags)
      // The name is popped before the closing tag is read, and the closing name is not compared
      // with the opening one.
      openTags.removeAt(openTags.size - 1)
      if (builder.tokenType === JSTokenTypes.XML_END_TAG_START) {
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.XML_TAG_NAME) builder.advanceLexer()
        JavaScriptParserBase.checkMatches(builder, JSTokenTypes.XML_TAG_END, "javascript.parser.message.expected.gt")
      }
      else builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.xml.element"))
    }
    else builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.gt"))
    element.done(getXmlLiteralExpression())
  }

  private fun parseAttribute() {
    val attribute = builder.mark()
    if (builder.tokenType === JSTokenTypes.XML_LBRACE) {
      parseEmbeddedExpression()
      attribute.done(JSElementTypes.XML_ATTRIBUTE)
      return
    }
    builder.advanceLexer()
    if (builder.tokenType === JSTokenTypes.XML_ATTR_EQUAL) {
      builder.advanceLexer()
      val value = builder.mark()
      when {
        builder.tokenType === JSTokenTypes.XML_ATTR_VALUE_START -> {
          builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.XML_ATTR_VALUE) builder.advanceLexer()
          JavaScriptParserBase.checkMatches(builder, JSTokenTypes.XML_ATTR_VALUE_END, "javascript.parser.message.expected.xml.element")
        }
        builder.tokenType === JSTokenTypes.XML_LBRACE -> parseEmbeddedExpression()
        // A value may be a whole element, parsed with a fresh, empty stack of open tags.
        isXmlTagStart(builder.tokenType) -> parseTag(ArrayList())
        else -> builder.error(JavaScriptSyntaxBundle.message("javascript.parser.message.expected.xml.element"))
      }
      value.done(JSElementTypes.XML_ATTRIBUTE_VALUE)
    }
    attribute.done(JSElementTypes.XML_ATTRIBUTE)
  }

  private fun parseContent(openTags: MutableList<String>) {
    while (true) {
      val tokenType = builder.tokenType
      when {
        // Adjacent text and entity references merge into one XML_TEXT node.
        TEXT_TOKENS.containsNullable(tokenType) -> {
          val text = builder.mark()
          while (TEXT_TOKENS.containsNullable(builder.tokenType)) builder.advanceLexer()
          text.done(JSElementTypes.XML_TEXT)
        }
        tokenType === JSTokenTypes.XML_LBRACE -> parseEmbeddedExpression()
        isXmlTagStart(tokenType) -> parseTag(openTags)
        else -> return
      }
    }
  }

  private fun parseEmbeddedExpression() {
    // The parser is used only when there is one and the braces are not empty; empty `{}` always
    // takes the fallback.
    if (parser != null && builder.lookAhead(1) !== JSTokenTypes.XML_RBRACE) {
      parser.expressionParser.parseScriptExpression(false)
      return
    }
    val expression = builder.mark()
    builder.advanceLexer()
    // The fallback skips every token up to XML_RBRACE or the end of input.
    while (!builder.eof() && builder.tokenType !== JSTokenTypes.XML_RBRACE) builder.advanceLexer()
    JavaScriptParserBase.checkMatches(builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace")
    expression.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  companion object {
    private val TEXT_TOKENS = syntaxElementTypeSetOf(JSTokenTypes.XML_TAG_CONTENT, JSTokenTypes.XML_ENTITY_REF)
  }
}
