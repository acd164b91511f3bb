// Stands in for the outside syntax library's language id.
package com.intellij.platform.syntax

class SyntaxLanguage(val id: String) {
  override fun toString(): String = id
}
