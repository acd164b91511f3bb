/*
 * Splits a file's text into cut points by delegating each call to a new
 * IndentBasedCutPointCollector built for that text and configuration, then returning its
 * processText result.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import org.jetbrains.annotations.VisibleForTesting

object IndentBasedSplitter : TextSplitter {
  // Expose the createAllCuts function for testing
  @VisibleForTesting
  override fun createAllCuts(
    text: String,
    configuration: SplittingConfiguration.File,
    ): List<CutPoint> = IndentBasedCutPointCollector(text, configuration).processText()
}
