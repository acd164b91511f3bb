/*
 * Holds one shared compile-time string constant used as an outer-expression placeholder.
 */
package fleet.com.intellij.lang.javascript.syntax

@Deprecated(message = "Move to kmp openapi.")
object DefaultOuterLanguagePatcher {
  const val OUTER_EXPRESSION_PLACEHOLDER: String = "jbIdentifier6b52cc4b"
}
