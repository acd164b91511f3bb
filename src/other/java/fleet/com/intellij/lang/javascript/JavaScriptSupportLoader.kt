/*
 * Publishes the dialect singletons under shared constant names, so other code can refer to a
 * dialect without naming its object. The Flow and JSX Harmony dialects pass ECMA_SCRIPT_6 from
 * here into their own constructors.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.dialects.ECMA6LanguageDialect
import fleet.com.intellij.lang.javascript.dialects.FlowJSLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.TypeScriptJSXLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect

object JavaScriptSupportLoader {
  @JvmField
  val ECMA_SCRIPT_6: JSLanguageDialect = ECMA6LanguageDialect
  @JvmField
  val JSX_HARMONY: JSLanguageDialect = JSXHarmonyLanguageDialect
  @JvmField
  val TYPESCRIPT: JSLanguageDialect = TypeScriptLanguageDialect
  @JvmField
  val TYPESCRIPT_JSX: JSLanguageDialect = TypeScriptJSXLanguageDialect
  @JvmField
  val FLOW_JS: JSLanguageDialect = FlowJSLanguageDialect
}
