// Stands in for the outside syntax library's cancellation hook, checked while lexing and parsing.
package com.intellij.platform.syntax

fun interface CancellationProvider {
  fun checkCancelled()
}
