/*
 * Turns a [start, endExclusive) span of source into a CutPoint whose end may be pushed out to its
 * line end or past closing braces. The point is tagged with the end strategy, whether the suffix
 * starts in a child scope, and whether the span sits on one line. offsetsToCutPoint returns null
 * for empty spans and leaves end placement to advanceBlockEnding.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.kotlin.completion.splitting.suffixStartsInTheChildScope
import ai.grazie.code.files.model.Documents
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.random.Random

internal fun offsetsToCutPoint(start: Int, endExclusive: Int, strategy: SplittingStrategy,
                               endStrategy: SplittingEndStrategy,
                               root: SyntaxNode,
                               text: String,
                               random: Random,
                               fastForwardNewlines: Boolean,
                               rBraceCheck: Boolean = true): CutPoint? {
  // Empty or inverted spans yield no cut point, e.g. start 10 with endExclusive 10.
  if (start >= endExclusive) return null
  val blockEnding = advanceBlockEnding(start, endExclusive, text, random, fastForwardNewlines, rBraceCheck)
  val result = CutPoint(start, blockEnding, strategy)
  result.put(SPLITTING_END_STRATEGY_KEY, endStrategy)
  val suffixStartsInTheChildScope = suffixStartsInTheChildScope(result, text, root)
  result.put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope)
  // The single-line flag is computed from endExclusive moved back through line breaks, not from
  // the possibly extended block ending.
  val singleLine = onTheSameLine(start, advanceBackThroughLineBreaks(endExclusive, text), text)
  result.put(SINGLE_LINE_CUT_KEY, singleLine)
  return result
}

private fun advanceBlockEnding(start: Int, endExclusive: Int, text: String, random: Random,
                               fastForwardNewlines: Boolean, rBraceCheck: Boolean): Int {
  val endInclusive = endExclusive - 1
  val oneLine = onTheSameLine(start, endInclusive, text)
  val lineEndOffset = Documents.getCurrentLineEndExclusive(text, endInclusive, fastForwardNewlines)
  // Spans on one line always end at that line's end and never take the brace branch.
  if (oneLine) {
    return advanceThroughLineBreaksIfEnabled(lineEndOffset, text, fastForwardNewlines)
  }
  val firstNotWhiteSpaceAfterTheBlockEnding = advanceThroughWhiteSpaces(lineEndOffset, text)
  // If the first non-whitespace character after the span's last line is '}', a coin flip decides
  // whether to extend the cut over that brace and any following whitespace and braces.
  if (rBraceCheck && text.getOrNull(firstNotWhiteSpaceAfterTheBlockEnding) == '}' && random.nextBoolean()) {
    // Scanning starts on the line after the brace, at firstNotWhiteSpace + 1.
    val cutEndExclusive = advanceThroughWhiteSpacesAndBlockEndings(Documents.getCurrentLineEndExclusive(text, firstNotWhiteSpaceAfterTheBlockEnding + 1, fastForwardNewlines), text)
    val currentLineBeginning = Documents.getCurrentLineBeginning(text, cutEndExclusive)
    return if (!fastForwardNewlines) currentLineBeginning.let { o -> advanceBackThroughLineBreaks(o, text) }
    else currentLineBeginning
  }
  return advanceThroughLineBreaksIfEnabled(lineEndOffset, text, fastForwardNewlines)
}

private fun advanceThroughWhiteSpacesAndBlockEndings(offset: Int, text: String): Int {
  var currentOffset = offset
  // Stops at the first character that is neither whitespace nor '}', or at the text length. For
  // example, "}\n }x" from 0 stops at 4.
  while (currentOffset < text.length && (text[currentOffset].isWhitespace() || text[currentOffset] == '}')) currentOffset++
  return currentOffset
}
