/*
 * Defines the "Flow JS" dialect singleton with the FLOW option holder and ECMA_SCRIPT_6 as a
 * constructor argument.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader

object FlowJSLanguageDialect: JSLanguageDialect("Flow JS", DialectOptionHolder.FLOW, JavaScriptSupportLoader.ECMA_SCRIPT_6) {
  /**
   * Exposes the same FLOW holder as a static field.
   */
  @JvmField val DIALECT_OPTION_HOLDER: DialectOptionHolder = DialectOptionHolder.FLOW
}
