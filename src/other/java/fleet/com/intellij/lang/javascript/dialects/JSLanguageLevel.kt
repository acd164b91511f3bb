/*
 * Ties language levels to dialects; the only level, ES6, maps to ECMA_SCRIPT_6.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader

enum class JSLanguageLevel(val dialect: JSLanguageDialect) {

  ES6(JavaScriptSupportLoader.ECMA_SCRIPT_6)
}
