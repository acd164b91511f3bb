/*
 * Collects IfBody cut points while the parse tree is walked: one for each whole if statement, and
 * one more for each elif and else clause. An if with two elif branches and an else can therefore
 * give up to four cuts. Any node for which the body helpers return null is skipped.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonIfBodyListener(
    private val tokenStream: CommonTokenStream,
    private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    /**
     * The parser may pass a null context, so it is skipped, and a null pair from cutBody adds
     * nothing.
     */
    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) {
        ctx ?: return
        val (begin, end) = ctx.cutBody(tokenStream, fastForwardNewlines) ?: return
        cutPoints.add(createCutPoint(begin, end, Strategy.IfBody))
    }

    /**
     * Start and end are computed separately here instead of as a pair, and if either one is null
     * the clause adds no cut.
     */
    override fun enterElif_clause(ctx: PythonParser.Elif_clauseContext?) {
        ctx ?: return
        val bodyStartIndex = ctx.getBodyStartIndex(tokenStream) ?: return
        val cutRangeEnd = ctx.getBodyEndIndex(tokenStream, fastForwardNewlines) ?: return
        cutPoints.add(createCutPoint(bodyStartIndex, cutRangeEnd, Strategy.IfBody))
    }

    /**
     * This overload takes the nullable context and the list itself, so the null check and the
     * adding of the cut happen inside it.
     */
    override fun enterElse_clause(ctx: PythonParser.Else_clauseContext?) {
        ctx.cutBody(tokenStream, cutPoints, Strategy.IfBody, fastForwardNewlines)
    }
}
