/*
 * Asks the shared cutBody helper for a ForBody cut over each for statement the parse-tree walk
 * enters; whatever it adds accumulates in cutPoints.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonForBodyListener(
  private val tokenStream: CommonTokenStream,
  private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
  override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) {
    // The fastForwardNewlines flag is handed to cutBody unchanged.
    cutBody(ctx, tokenStream, cutPoints, Strategy.ForBody, fastForwardNewlines)
  }

  /**
   * Nothing here clears this list, so reusing the listener for a second walk keeps the earlier cut
   * points.
   */
  override val cutPoints = mutableListOf<CutPoint>()
}
