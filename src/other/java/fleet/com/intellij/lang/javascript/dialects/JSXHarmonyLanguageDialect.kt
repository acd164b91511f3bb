/*
 * Defines the "JSX Harmony" dialect singleton. It combines the JS_WITH_JSX option holder with
 * ECMA_SCRIPT_6 and adds the MIME type strings text/jsx and text/babel.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader

object JSXHarmonyLanguageDialect : JSLanguageDialect("JSX Harmony",
                                                     DialectOptionHolder.JS_WITH_JSX,
                                                     JavaScriptSupportLoader.ECMA_SCRIPT_6,
                                                     "text/jsx", "text/babel") {
}
