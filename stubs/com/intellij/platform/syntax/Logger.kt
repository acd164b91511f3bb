// Stands in for the outside syntax library's logger.
package com.intellij.platform.syntax

interface Logger {
  fun error(message: String)
}
