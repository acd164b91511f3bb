/*
 * Records one WithBody cut point for each with statement the walk enters, with outer statements
 * coming before nested ones. All the work is passed to the shared cutBody helper, which is given
 * the list to add to.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonWithBodyListener(
    private val tokenStream: CommonTokenStream,
    private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    /**
     * The context is passed on while still nullable, so the helper is relied on to ignore null.
     */
    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) {
        ctx.cutBody(tokenStream, cutPoints, Strategy.WithBody, fastForwardNewlines)
    }
}
