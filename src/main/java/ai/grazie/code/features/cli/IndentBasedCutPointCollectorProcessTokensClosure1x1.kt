/*
 * Produces the cut points around one regex token match inside a sequence builder. If
 * middle-of-line cuts are enabled, it asks the collector for cuts at the token's start and end,
 * each only when that offset lies inside a line according to bounds. If middle-of-token cuts are
 * enabled, it then cuts at interior offsets of the token.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import java.util.TreeMap
import kotlin.sequences.SequenceScope
import kotlin.text.MatchResult

internal class IndentBasedCutPointCollectorProcessTokensClosure1x1(
  private val match: MatchResult,
  private val middleOfLineEnabled: Boolean,
  private val bounds: TreeMap<Int, Int>,
  private val collector: IndentBasedCutPointCollector,
  private val middleOfTokenEnabled: Boolean,
) {
  suspend fun SequenceScope<CutPoint>.invoke() {
    val tokenOffset = match.range.first
    // MatchResult.range is inclusive, so adding one gives an exclusive end; a token at 10..12 has
    // tokenEnd 13.
    val tokenEnd = match.range.last + 1
    if (middleOfLineEnabled && tokenOffset.isInsideLine(bounds)) {
      yieldAll(collector.allAvailableCuts(SplittingStrategy.MiddleOfLine, tokenOffset, collector.configuration.randomLineStrategyIntervalMax))
    }
    if (middleOfLineEnabled && tokenEnd.isInsideLine(bounds)) {
      yieldAll(collector.allAvailableCuts(SplittingStrategy.MiddleOfLine, tokenEnd, collector.configuration.randomLineStrategyIntervalMax))
    }
    if (!middleOfTokenEnabled) return
    // Only strictly interior offsets are used; for 10..12 these are 11 and 12, and a one-character
    // token yields none.
    val offsets = ((tokenOffset + 1) until tokenEnd).toList()
    // allCutPoints decides between every interior offset and a single pick; listOfNotNull drops a
    // null result from singleOrRandom.
    for (nextDocumentOffset in if (allCutPoints()) offsets else listOfNotNull(offsets.singleOrRandom(collector.configuration.random))) {
      yieldAll(collector.allAvailableCuts(SplittingStrategy.MiddleOfToken, nextDocumentOffset, collector.configuration.randomLineStrategyIntervalMax))
    }
  }
}
