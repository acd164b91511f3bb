// Stands in for the outside syntax library's element type: identity, a name, an optional lazy parser.
package com.intellij.platform.syntax

open class SyntaxElementType(private val name: String, val lazyParser: LazyParser? = null) {
  override fun toString(): String = name
}
