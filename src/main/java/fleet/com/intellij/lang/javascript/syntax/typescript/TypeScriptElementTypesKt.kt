/*
 * Provides TSElementType, a factory that passes the name and optional lazy parser unchanged to
 * JSElementType, under the Java class name TypeScriptElementTypesKt.
 */
@file:JvmName("TypeScriptElementTypesKt")

package fleet.com.intellij.lang.javascript.syntax.typescript

import com.intellij.platform.syntax.LazyParser
import com.intellij.platform.syntax.SyntaxElementType

import fleet.com.intellij.lang.javascript.syntax.JSElementType

internal fun TSElementType(name: String, lazyParser: LazyParser? = null): SyntaxElementType {
  return JSElementType(name, lazyParser)
}
