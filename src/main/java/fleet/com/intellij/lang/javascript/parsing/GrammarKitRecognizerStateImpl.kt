package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.psi.tree.IElementType
import java.io.IOException

/**
 * Tokens are pulled lazily and cached, so a marker can rewind offset and replay tokens without
 * lexing again.
 */
abstract class GrammarKitRecognizerStateImpl<RecognizeResult> (private val pullToken: () -> IElementType): GrammarKitRecognizerState<RecognizeResult> {

  private val tokens = mutableListOf<IElementType>()

  override var offset = 0

  override var lastElementType: RecognizeResult? = null

  override fun mark(elementType: RecognizeResult?): Marker<RecognizeResult> = MarkerImpl(this, elementType)

  override fun advanceLexer() {
    prepareNextToken()
    offset++
  }

  /**
   * Pulls at most one token and only when offset sits just past the cache, so the list is never
   * longer than offset + 1.
   */
  private fun prepareNextToken() {
    if (offset == tokens.size) {
      try {
        val type = pullToken()
        tokens.add(type)
      }
      catch (e: IOException) {
        // pullToken can throw IOException through the JVM although Kotlin has no checked
        // exceptions; it is rethrown unchecked.
        throw RuntimeException(e)
      }
    }
  }

  /**
   * Reading may pull a new token but never moves the offset; repeated reads give the same token.
   */
  override val nextToken: IElementType?
    get() {
      prepareNextToken()
      return tokens[offset]
    }
}
