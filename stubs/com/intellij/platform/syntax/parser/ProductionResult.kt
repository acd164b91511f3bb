// Stands in for the outside syntax library's finished parse: the markers of one builder with their edges settled.
package com.intellij.platform.syntax.parser

import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Done
import com.intellij.platform.syntax.parser.SyntaxTreeBuilder.Marker

class ProductionResult internal constructor(internal val builder: SyntaxTreeBuilder)

/**
 * Checks that the markers form one root around all tokens, then moves every other marker edge across the whitespace
 * and comments next to it as its binders say (by default, leaving them outside).
 */
fun prepareProduction(builder: SyntaxTreeBuilder): ProductionResult {
  val production = builder.production
  check(production.isNotEmpty()) { "The parser made no root node" }
  production.firstOrNull { it is Marker && it.done == null }?.let { error("Marker not done: $it") }
  val root = production.first() as Marker
  check(production.last() === root.done) { "The parser made more than one root node" }
  root.lexeme = builder.lo
  root.done!!.lexeme = builder.hi
  val types = builder.tokens.types
  val starts = builder.tokens.starts
  for (i in 1 until production.size - 1) {
    val item = production[i]
    val lexeme = if (item is Marker) item.lexeme else (item as Done).lexeme
    val previous = production[i - 1].let { if (it is Marker) it.lexeme else (it as Done).lexeme }
    var wsStart = lexeme
    while (wsStart > previous && builder.isWhitespaceOrComment(types[wsStart - 1])) wsStart--
    if (wsStart == lexeme) continue
    val edgeTokens = types.asList().subList(wsStart, lexeme)
    val getter = WhitespacesAndCommentsBinder.TokenTextGetter { builder.text.subSequence(starts[wsStart + it], starts[wsStart + it + 1]) }
    if (item is Marker) {
      val binder = item.leftBinder ?: WhitespacesBinders.defaultLeftBinder()
      item.lexeme = wsStart + binder.getEdgePosition(edgeTokens, wsStart == builder.lo, getter)
    }
    else {
      item as Done
      val binder = item.marker.rightBinder ?: WhitespacesBinders.defaultRightBinder()
      item.lexeme = wsStart + binder.getEdgePosition(edgeTokens, lexeme == builder.hi, getter)
    }
  }
  return ProductionResult(builder)
}
