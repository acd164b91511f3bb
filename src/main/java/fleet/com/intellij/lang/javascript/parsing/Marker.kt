package fleet.com.intellij.lang.javascript.parsing

/**
 * Lightweight marker over a recognizer state rather than a PSI tree.
 */
interface Marker<RecognizeResult> {
  fun drop()

  fun rollbackTo()

  fun done(type: RecognizeResult?)
}
