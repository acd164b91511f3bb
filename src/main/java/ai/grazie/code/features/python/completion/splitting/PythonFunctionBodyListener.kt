/*
 * Asks cutBody for a FunctionBody cut over each function definition the parse-tree walk enters,
 * except those for which isInit is true; results collect in cutPoints.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonFunctionBodyListener(
  private val tokenStream: CommonTokenStream,
  private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {

  override val cutPoints = mutableListOf<CutPoint>()

  override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) {
    ctx ?: return
    // Skipping these matches PythonClassBodyListener, which keeps an `__init__` body intact and
    // cuts only what follows it.
    if (ctx.isInit()) {
      return
    }
    cutBody(ctx, tokenStream, cutPoints, Strategy.FunctionBody, fastForwardNewlines)
  }
}
