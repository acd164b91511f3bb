package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor

/** The offset of the first character at or after [offset] that is not whitespace. */
fun advanceThroughWhiteSpaces(offset: Int, text: String): Int {
  // Returns text.length when only whitespace follows.
  var result = offset
  // An offset already past the end is returned unchanged; e.g. "a  b" from 1 gives 3.
  while (result < text.length && text[result].isWhitespace()) result++
  return result
}

/** Kotlin splits can only lose their suffix. */
fun kotlinSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> = mapOf(
  SplitProcessingStrategy.DropSuffix to SplitProcessor { it.copy(parts = it.parts.copy(suffix = "")) },
)
