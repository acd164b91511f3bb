package fleet.com.intellij.lang.javascript.syntax

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder

import fleet.com.intellij.lang.javascript.syntax.jsx.JSXParser
import fleet.com.intellij.lang.javascript.syntax.parsing.JavaScriptParser

/**
 * Base parser for JS files
 * Uses [blockParserFactory] to parse the file
 * The default parser factory uses [JSXParser] with the JSX Harmony dialect
 */
class JSParser(
  private val blockParserFactory: (SyntaxTreeBuilder) -> JavaScriptParser = { builder ->
    JSXParser(JSLanguageDialect.JSXHarmony, builder)
  },
) {
  // A fresh block parser is created from the factory on every call, bound to the given builder, so
  // no parser state carries over between parses.
  fun parse(builder: SyntaxTreeBuilder, root: SyntaxElementType) {
    val jsBuilder = blockParserFactory(builder)
    jsBuilder.parseJS(root)
  }
}
