/*
 * Records one WhileBody cut point for each while statement the walk enters, covering from the
 * start of its body to the end of the statement, including an else part. Statements whose bounds
 * cannot be found are skipped.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonWhileBodyListener(
    private val tokenStream: CommonTokenStream,
    private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    /**
     * A null context, or a null pair from cutBody, returns without adding a cut.
     */
    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) {
        ctx ?: return
        val (begin, end) = ctx.cutBody(tokenStream, fastForwardNewlines) ?: return
        cutPoints.add(createCutPoint(begin, end, Strategy.WhileBody))
    }
}
