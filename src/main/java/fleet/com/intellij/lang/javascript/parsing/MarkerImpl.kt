package fleet.com.intellij.lang.javascript.parsing

class MarkerImpl<RecognizeResult>(
  private val state: GrammarKitRecognizerStateImpl<RecognizeResult>,
  private val elementType: RecognizeResult?,
) : Marker<RecognizeResult> {
  /**
   * Captures the position at creation; rollbackTo restores exactly this offset.
   */
  private val offset = state.getOffset()

  override fun drop() {}

  override fun rollbackTo() {
    state.setOffset(offset)
  }

  override fun done(type: RecognizeResult?) {
    // An explicit type wins over the constructor default; with neither, done records nothing.
    val lastElementType = type ?: elementType ?: return
    state.setLastElementType(lastElementType)
  }
}
