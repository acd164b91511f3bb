package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter.Strategy
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext

/**
 * Collects at most one cut per class definition, covering the class body from the first statement
 * after `__init__` (or the first nested definition) up to the body end.
 */
internal class PythonClassBodyListener(
  private val tokenStream: CommonTokenStream,
  private val fastForwardNewlines: Boolean
) : PythonParserBaseListener(), CutPointCollector {
  override val cutPoints = mutableListOf<CutPoint>()

  override fun enterClassdef(ctx: PythonParser.ClassdefContext?) {
    ctx ?: return
    // Only a class whose last child is a suite (an indented block) is handled; any other shape
    // yields no cut.
    val classStatements = ctx.children.lastOrNull() as? PythonParser.SuiteContext ?: return

    // The `__init__`-based start wins; the first nested definition is the fallback, and with
    // neither the class is skipped.
    val start = getStartOfFirstStatementAfterInit(classStatements, tokenStream) ?: getClassBodyStart(ctx) ?: return
    getBodyEndIndex(ctx, tokenStream, fastForwardNewlines)?.let { end ->
      assert(
        start <= end,
        { "Cut start should be less or equal than cut end" }
      )

      // Equal start and end would give an empty hole, so no cut is added.
      if (start != end) {
        cutPoints.add(createCutPoint(start, end, Strategy.ClassBody))
      }
    }
  }

  /**
   * Used when the class has no `__init__`: the class body gets truncated starting from the first
   * function or nested class definition.
   *
   * @return the start index of the first statement in the class for which we will generate a hole.
   */
  private fun getClassBodyStart(ctx: ParserRuleContext): Int? {
    // Only the first suite child is searched; statements that are not class or function
    // definitions before it are kept in the prefix.
    val classStatements = ctx.children.filterIsInstance<PythonParser.SuiteContext>().firstOrNull() ?: return null
    val classOrFuncDefStatement = classStatements.children?.firstOrNull {
      it is PythonParser.StmtContext && it.children.firstOrNull() is PythonParser.Class_or_func_def_stmtContext
    } ?: return null
    return (classOrFuncDefStatement as? ParserRuleContext)?.start?.startIndex
  }

  /**
   * If we have an `__init__` function, we preserve its body,
   * meaning the class body gets truncated right after the `__init__` body.
   *
   * @return the start position of the next statement after `__init__` statement.
   */
  private fun getStartOfFirstStatementAfterInit(
    classStatements: PythonParser.SuiteContext,
    tokenStream: CommonTokenStream
  ): Int? {
    // Only a direct child `__init__` of this suite counts; one nested deeper or under a decorator
    // wrapper is not matched here.
    val initFunction = classStatements.children.asSequence()
      .filterIsInstance<PythonParser.StmtContext>()
      .mapNotNull { it.getChild(0) }
      .filterIsInstance<PythonParser.Class_or_func_def_stmtContext>()
      .mapNotNull { it.getChild(0) }
      .filterIsInstance<PythonParser.FuncdefContext>()
      .firstOrNull { it.name().NAME().text == "__init__" } ?: return null
    val initStatement = initFunction.parent?.parent
    // The `__init__` funcdef was found through this suite's statement children, so its grandparent
    // statement is always in this suite and the index lookup cannot be null.
    val initStatementIndex = ((initStatement?.parent as? PythonParser.SuiteContext)?.children?.indexOf(initStatement))!!

    // If there is at least one more statement - return its start, otherwise the end of the __init__ body
    val nextStatement = classStatements.getChild(initStatementIndex + 1) as? PythonParser.StmtContext
    // When `__init__` is the last statement, its own body end is used, so the cut can be empty and
    // is dropped by the equality check.
    return nextStatement?.start?.let { getStartIndex(it, tokenStream) } ?: getBodyEndIndex(
      initFunction,
      tokenStream,
      fastForwardNewlines
    )
  }
}
