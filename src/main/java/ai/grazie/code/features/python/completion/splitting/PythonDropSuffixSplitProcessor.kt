/*
 * Drops imports from a split through PythonImportsDropper, then replaces its suffix with either
 * nothing or a single newline, chosen at random; prefix and middle stay as the dropper returns
 * them.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.python.completion.importsDropping.PythonImportsDropper
import java.util.Random

private const val NEWLINE_AS_SUFFIX_PROBABILITY: Double = 0.5

internal class PythonDropSuffixSplitProcessor(private var newlineAsSuffixProbability: Double = NEWLINE_AS_SUFFIX_PROBABILITY) :
  SplitProcessor {
  override fun process(split: Split): Split {
    // nextDouble lies in [0, 1), so a probability of 0 always gives an empty suffix and 1.0 always
    // gives a newline.
    val newSuffix = if (random.nextDouble() >= newlineAsSuffixProbability) "" else "\n"
    val processedSplit = PythonImportsDropper.dropExclusiveSuffixImports(split)
    return processedSplit
      .copy(
        parts = with(processedSplit.parts) { Split.Parts(prefix, middle, newSuffix) }
      )
  }

  companion object {
    private val random: Random = Random()
  }
}
