package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.util.runtime.Modifiers

internal class MarkerImpl(
  private val state: GrammarKitRecognizerStateImpl,
  private val elementType: ElementType?,
  private val modifiers: Int,
) : Marker {
  /**
   * Captures the position at creation; rollbackTo restores exactly this offset.
   */
  private val offset = state.offset

  override fun drop() {}

  override fun rollbackTo() {
    state.offset = offset
  }

  override fun done(type: ElementType?) {
    // A NOT section is only a look-ahead: it never keeps what it consumed.
    if (modifiers and Modifiers.NOT != 0) return rollbackTo()
    // An explicit type wins over the constructor default; with neither, done records nothing.
    val lastElementType = type ?: elementType ?: return
    state.lastElementType = lastElementType
  }
}
