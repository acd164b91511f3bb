// Stands in for the outside syntax library's recognizer section modifiers.
package com.intellij.platform.syntax.util.runtime

object Modifiers {
  const val NONE: Int = 0
  const val NOT: Int = 16
  const val _NOT_: Int = NOT
}
