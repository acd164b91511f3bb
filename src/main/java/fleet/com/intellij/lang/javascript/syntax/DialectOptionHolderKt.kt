/*
 * Adds two DialectOptionHolder checks: type guards need JavaScript syntax without ECMA4, and
 * feature lookup reads featureSet.
 */
package fleet.com.intellij.lang.javascript.syntax

import fleet.com.intellij.lang.javascript.syntax.dialects.JSLanguageFeature

val DialectOptionHolder.supportsTypeGuard: Boolean
  get() = hasJsSyntax && !isECMA4

fun DialectOptionHolder.hasFeature(feature: JSLanguageFeature): Boolean = featureSet.contains(feature)
