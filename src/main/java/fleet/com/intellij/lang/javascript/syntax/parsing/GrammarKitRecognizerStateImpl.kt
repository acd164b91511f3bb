/*
 * Buffers tokens pulled lazily from the supplied function, with offset as the buffer index of the
 * current token. A token is pulled only when offset reaches the buffer's end, so reading positions
 * already buffered never calls pullToken again.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import java.io.IOException

internal abstract class GrammarKitRecognizerStateImpl(private val pullToken: () -> SyntaxElementType?): GrammarKitRecognizerState {

  private val tokens = mutableListOf<SyntaxElementType?>()

  override var offset = 0

  override var lastElementType: ElementType? = null

  override fun mark(elementType: ElementType?, modifiers: Int): Marker = MarkerImpl(this, elementType, modifiers)

  override fun advanceLexer() {
    prepareNextToken()
    offset++
  }

  private fun prepareNextToken() {
    // Pulls only when offset equals the size; an offset past the size makes nextToken's index
    // fail.
    if (offset == tokens.size) {
      try {
        val type = pullToken()
        tokens.add(type)
      }
      catch (e: IOException) {
        // Rethrows IOException unchecked, because neither nextToken nor advanceLexer declares it.
        throw RuntimeException(e)
      }
    }
  }

  override val nextToken: SyntaxElementType?
    get() {
      prepareNextToken()
      return tokens[offset]
    }
}
