/*
 * Adds one BlockBeginning cut for each indented suite reached during an ANTLR walk of a Python
 * parse tree. The range comes from cutBody in PythonCutPoints, and createCutPoint marks each cut
 * to end at the block's end.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

/** One block-beginning cut per indented block: its statements, from the first to the end of the block. */
internal class PythonBlockListener(
  private val tokenStream: CommonTokenStream,
  private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
  override val cutPoints: MutableList<CutPoint> = mutableListOf()

  override fun enterSuite(ctx: PythonParser.SuiteContext) {
    // A suite without INDENT is a body on the header's own line, as in `if x: y`, and gets no cut.
    if (ctx.INDENT() == null) return
    val (begin, end) = ctx.cutBody(tokenStream, fastForwardNewlines) ?: return
    cutPoints.add(createCutPoint(begin, end, SplittingStrategy.BlockBeginning))
  }
}
