// Stands in for the outside syntax library's tree building: lexes the text, runs the parser, and turns its markers into nodes, parsing lazy nodes in place.
package com.intellij.platform.syntax.tree

import com.intellij.platform.syntax.CancellationProvider
import com.intellij.platform.syntax.LazyParsingContext
import com.intellij.platform.syntax.Logger
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.SyntaxLanguage
import com.intellij.platform.syntax.lexer.Lexer
import com.intellij.platform.syntax.parser.ProductionResult
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Done
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Marker
import com.intellij.platform.syntax.parser.Tokens
import com.intellij.platform.syntax.parser.prepareProduction

/** One node of a parsed text: a token leaf, a marker's node, or an error element (with its message). */
class SyntaxTreeNode(
  val type: SyntaxElementType,
  val fileText: CharSequence,
  val startOffset: Int,
  val endOffset: Int,
  val children: List<SyntaxTreeNode>,
  val errorMessage: String? = null,
) {
  override fun toString(): String = "$type[$startOffset, $endOffset)"
}

fun parse(
  text: CharSequence,
  lexerFactory: () -> Lexer,
  parser: (SyntaxTreeBuilder) -> Unit,
  whitespaces: SyntaxElementTypeSet,
  comments: SyntaxElementTypeSet,
  language: SyntaxLanguage,
  languages: () -> Sequence<SyntaxLanguage>,
  cancellationProvider: CancellationProvider?,
  logger: Logger?,
): SyntaxTreeNode {
  val lexer = lexerFactory()
  lexer.start(text, 0, text.length, 0)
  val types = ArrayList<SyntaxElementType>()
  val starts = ArrayList<Int>()
  while (true) {
    val type = lexer.tokenType ?: break
    types.add(type)
    starts.add(lexer.tokenStart)
    if (types.size % 1024 == 0) cancellationProvider?.checkCancelled()
    lexer.advance()
  }
  starts.add(text.length)
  val tokens = Tokens(types.toTypedArray(), starts.toIntArray(), 0, types.size)
  val builder = SyntaxTreeBuilder(text, tokens, whitespaces, comments, cancellationProvider)
  parser(builder)
  return buildTree(prepareProduction(builder))
}

private class Frame(val marker: Marker?) {
  val children = ArrayList<SyntaxTreeNode>()
}

private fun buildTree(result: ProductionResult): SyntaxTreeNode {
  val builder = result.builder
  val tokens = builder.tokens
  val text = builder.text
  val stack = ArrayList<Frame>().apply { add(Frame(null)) }
  var position = builder.lo
  fun addLeaves(until: Int) {
    while (position < until) {
      stack.last().children.add(SyntaxTreeNode(tokens.types[position], text, tokens.starts[position], tokens.starts[position + 1], emptyList()))
      position++
    }
  }
  for (item in builder.production) {
    if (item is Marker) {
      addLeaves(item.lexeme)
      stack.add(Frame(item))
      continue
    }
    item as Done
    val marker = item.marker
    val type = marker.type!!
    check(stack.last().marker === marker) { "Marker done before the markers inside it: $marker" }
    val node = if (marker.collapsed) {
      position = maxOf(position, item.lexeme)
      val lazyParser = type.lazyParser
      if (lazyParser == null) SyntaxTreeNode(type, text, tokens.starts[marker.lexeme], tokens.starts[item.lexeme], emptyList())
      else {
        val sub = SyntaxTreeBuilder(text, tokens.view(marker.lexeme, item.lexeme), builder.whitespaces, builder.comments, builder.cancellationProvider)
        buildTree(lazyParser.parse(LazyParsingContext(sub, sub.tokens, builder.cancellationProvider)))
      }
    }
    else {
      addLeaves(item.lexeme)
      SyntaxTreeNode(type, text, tokens.starts[marker.lexeme], tokens.starts[item.lexeme], stack.last().children, marker.errorMessage)
    }
    stack.removeAt(stack.size - 1)
    stack.last().children.add(node)
  }
  return stack.single().children.single()
}
