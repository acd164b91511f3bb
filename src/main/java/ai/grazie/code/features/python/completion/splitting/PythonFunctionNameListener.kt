/*
 * Records a FunctionName cut for each function definition the walk enters, other than those isInit
 * accepts, spanning from the function's name token to the body end that getBodyEndIndex finds, so
 * the name, everything after it and the body all fall inside the cut.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonFunctionNameListener(
  private val tokenStream: CommonTokenStream,
  private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {

    override val cutPoints = mutableListOf<CutPoint>()

    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) {
        ctx ?: return
        if (ctx.isInit()) {
            return
        }
        // firstNotNullOf throws if the definition has no NameContext child, which stops the walk.
        val functionName = ctx.children.firstNotNullOf { it as? PythonParser.NameContext }
        val start = getStartIndex(functionName.start!!, tokenStream)
        val end = getBodyEndIndex(ctx, tokenStream, fastForwardNewlines)
        // No cut is added when getBodyEndIndex finds no end.
        if (end != null) {
            cutPoints.add(createCutPoint(start, end, Strategy.FunctionName))
        }
    }
}
