/*
 * Declares the element types for Flow syntax as shared singleton values, which the Flow parser
 * uses to close tree markers. Each value is made once, through the private factory below, so every
 * Flow type comes from the same JS element type builder. `@JvmField` exposes them as plain static
 * fields to Java callers.
 */
package fleet.com.intellij.lang.javascript.syntax.flow

import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.intellij.lang.javascript.syntax.JSElementType

import kotlin.jvm.JvmField

object FlowJSElementTypes {
  @JvmField
  val OBJECT_TYPE_SPREAD: SyntaxElementType = FlowJSElementType("OBJECT_TYPE_SPREAD")
  @JvmField
  val TYPE_PREDICATE: SyntaxElementType = FlowJSElementType("TYPE_PREDICATE")
  @JvmField
  val TYPE_CAST: SyntaxElementType = FlowJSElementType("TYPE_CAST")
  @JvmField
  val MAYBE_TYPE: SyntaxElementType = FlowJSElementType("MAYBE_TYPE")

  @JvmField
  val FLOW_FUNCTION_SIGNATURE: SyntaxElementType = FlowJSElementType("FLOW_FUNCTION_SIGNATURE")
  @JvmField
  val FLOW_FUNCTION_TYPE: SyntaxElementType = FlowJSElementType("FLOW_FUNCTION_TYPE")

  @JvmField
  val FLOW_JS_FUNCTION: SyntaxElementType = FlowJSElementType("FLOW_JS_FUNCTION")
  @JvmField
  val FLOW_JS_FUNCTION_EXPRESSION: SyntaxElementType = FlowJSElementType("FLOW_JS_FUNCTION_EXPRESSION")

  @JvmField
  val FLOW_JS_CLASS: SyntaxElementType = FlowJSElementType("FLOW_JS_CLASS")

  @JvmField
  val FLOW_JS_CLASS_EXPRESSION: SyntaxElementType = FlowJSElementType("FLOW_JS_CLASS_EXPRESSION")

  @JvmField
  val FLOW_MODULE: SyntaxElementType = FlowJSElementType("FLOW_MODULE")
  @JvmField
  val DECLARE_EXPORT_DECLARATION: SyntaxElementType = FlowJSElementType("DECLARE_EXPORT_DECLARATION")
}

/**
 * Passes the debug name straight on, so a Flow element type is an ordinary JS element type with
 * that name.
 */
private fun FlowJSElementType(name: String): SyntaxElementType {
  return JSElementType(name)
}
