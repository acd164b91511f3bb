package fleet.com.intellij.lang.javascript.syntax

/**
 * The trimmed form below must stay equal to this value minus its trailing space.
 */
@Deprecated(message = "Move to kmp openapi.")
object CompletionUtilCore {
  /**
   * This string, when inserted into a file, is interpreted by completion engine
   * as a request to calculate completion in that place of the file.
  */
  const val DUMMY_IDENTIFIER = "IntellijIdeaRulezzz "
  /**
   * Same marker without the trailing space, for matching text that has already been trimmed.
   */
  const val DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz"
}
