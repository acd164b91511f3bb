package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.psi.tree.IElementType

/**
 * Offset counts tokens, not characters, so positions compare equal only when no token was
 * consumed.
 */
interface GrammarKitRecognizerState<RecognizeResult>{

  fun mark(elementType: RecognizeResult?): Marker<RecognizeResult>
  val nextToken: IElementType?

  fun advanceLexer()

  val lastElementType: RecognizeResult?

  val offset: Int
}
