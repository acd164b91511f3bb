/*
 * Records one TryBody cut point for each try statement during the tree walk, in the order the walk
 * enters them, so an outer try comes before one nested inside it. Only the try statement node is
 * handled here, so no separate cut is made for each clause.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonTryBodyListener(
    private val tokenStream: CommonTokenStream,
    private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    /**
     * Unlike the other listeners, this one builds the CutPoint directly rather than through
     * createCutPoint.
     */
    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) {
        ctx ?: return
        val (begin, end) = ctx.cutBody(tokenStream, fastForwardNewlines) ?: return
        cutPoints.add(CutPoint(begin, end, Strategy.TryBody))
    }
}
