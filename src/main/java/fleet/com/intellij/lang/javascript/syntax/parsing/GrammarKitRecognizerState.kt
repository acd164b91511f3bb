/*
 * Gives generated recognizers a token cursor: peek at the next token, advance past it, read the
 * offset, and set markers.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType

internal interface GrammarKitRecognizerState {

  fun mark(elementType: ElementType?, modifiers: Int): Marker
  val nextToken: SyntaxElementType?

  fun advanceLexer()

  val lastElementType: ElementType?

  val offset: Int
}
