/*
 * Produces the cut points for one line offset inside a sequence builder. When enabled, it first
 * emits the collector's line-beginning cuts at lineBeginning. Then, if block cuts are enabled and
 * the next line opens a child scope, it may emit one block-beginning cut that runs to the
 * enclosing block's end. All text access and cut generation go through the shared collector.
 * invoke is an extension on SequenceScope, so it must be called from inside a sequence builder.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.isNotBlank
import kotlin.sequences.SequenceScope

internal class IndentBasedCutPointCollectorProcessLinesClosure3x1(
  private val lineBeginningEnabled: Boolean,
  private val collector: IndentBasedCutPointCollector,
  private val lineBeginning: Int,
  private val blockBeginningEnabled: Boolean,
) {
  suspend fun SequenceScope<CutPoint>.invoke() {
    // Line-beginning cuts are all emitted before any block cut, so consumers see them first for
    // this offset.
    if (lineBeginningEnabled) yieldAll(collector.allAvailableCuts(SplittingStrategy.LineBeginning, lineBeginning, collector.configuration.randomLineStrategyIntervalMax))
    // The child-scope test starts from the start of the line that holds lineBeginning, so an
    // offset in the middle of a line still checks the line after it.
    if (blockBeginningEnabled && collector.nextLineStartsInTheChildScope(getCurrentLineBeginning(collector.text, lineBeginning))) {
      val blockEnd = collector.findEnclosingBlockEnd(lineBeginning)
      // A null block end means no enclosing block was found, and no block cut is emitted.
      if (blockEnd != null) {
        val range = TextRange(lineBeginning, blockEnd)
        // A range made only of whitespace is skipped, so a block cut never has an empty-looking
        // suffix.
        if (range.isNotBlank(collector.text)) {
          yield(
            CutPoint(
              range.start,
              range.endExclusive,
              SplittingStrategy.BlockBeginning
            ).apply {
              put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
              put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
              // The cut counts as single-line when its start shares a line with its end after that
              // end steps back over trailing line breaks, so a trailing newline alone does not
              // make it multi-line.
              put(SINGLE_LINE_CUT_KEY, start.onTheSameLine(endExclusive.advanceBackThroughLineBreaks(collector.text), collector.text))
            }
          )
        }
      }
    }
  }
}
