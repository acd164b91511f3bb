// Stands in for the outside syntax library's logger that drops every message.
package com.intellij.platform.syntax.logger

import com.intellij.platform.syntax.Logger

object NoopLogger : Logger {
  override fun error(message: String) {}

  fun noopLogger(): Logger = this
}

fun noopLogger(): Logger = NoopLogger
