/*
 * Immutable outcome of a parse attempt: whether the result is acceptable, whether errors were
 * reported, and an optional element type.
 */
package fleet.com.intellij.lang.javascript.syntax.parsing

import com.intellij.platform.syntax.SyntaxElementType
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class JSParseResult private constructor(
  @JvmField val isAcceptable: Boolean,
  @JvmField val hasErrors: Boolean,
  @JvmField val elementType: SyntaxElementType?,
) {
  companion object {
    /**
     * An unacceptable result always reports errors and carries no element type.
     */
    @JvmField
    val UNACCEPTABLE: JSParseResult =
      JSParseResult(false, true, null)

    @JvmField
    val ACCEPTABLE_NO_ERRORS: JSParseResult =
      JSParseResult(true, false, null)

    @JvmField
    val ACCEPTABLE_HAS_ERRORS: JSParseResult =
      JSParseResult(true, true, null)

    /**
     * Allocates a new result only when an element type is given; otherwise it returns one of the
     * two shared acceptable instances, chosen by hasErrors.
     */
    @JvmStatic
    fun acceptable(hasErrors: Boolean, elementType: SyntaxElementType?): JSParseResult =
      when {
        elementType != null -> JSParseResult(true, hasErrors, elementType)
        hasErrors -> ACCEPTABLE_HAS_ERRORS
        else -> ACCEPTABLE_NO_ERRORS
      }
  }
}
