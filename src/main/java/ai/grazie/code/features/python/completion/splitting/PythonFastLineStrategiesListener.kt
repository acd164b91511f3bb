package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.python.completion.PythonLexer
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.files.model.Documents
import kotlin.random.Random
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.Token
import org.antlr.v4.runtime.misc.Interval
import org.antlr.v4.runtime.tree.TerminalNode

/**
 * Line and token cuts made fast: the start offsets of the [strategy] are gathered during the walk,
 * at most [splitsPerFile] of them are picked at random, and only those get an end. The start is a
 * line's first token (LineBeginning), a token that is not first on its line (MiddleOfLine) or a
 * random inner offset of a token, at a character that is not whitespace (MiddleOfToken). The end
 * follows [endStrategy]; All picks one of the others per cut.
 */
internal class PythonFastLineStrategiesListener(
  private val tokenStream: CommonTokenStream,
  private val endStrategy: SplittingEndStrategy,
  private val random: Random,
  private val splitsPerFile: Int,
  private val strategy: SplittingStrategy,
  private val randomLineStrategyIntervalMax: Int,
) : PythonParserBaseListener(), CutPointCollector {
  override val cutPoints: MutableList<CutPoint> = mutableListOf()

  /** Start offset to the end of the innermost indented block holding it. */
  private val starts = mutableListOf<Pair<Int, Int>>()
  /**
   * These are the ends of the suites being walked, with the innermost last.
   */
  private val blockEnds = ArrayDeque<Int>()
  /**
   * Interval.of is inclusive at both ends, so size() - 1 covers the whole input.
   */
  private val text: String = tokenStream.tokenSource.inputStream.let { it.getText(Interval.of(0, it.size() - 1)) }
  private var previous: Token? = null

  override fun enterSuite(ctx: PythonParser.SuiteContext) {
    // A suite without a token with text ends at the end of the input.
    blockEnds.addLast(getBodyEndIndex(ctx, tokenStream, false) ?: text.length)
  }

  override fun exitSuite(ctx: PythonParser.SuiteContext) {
    blockEnds.removeLast()
  }

  override fun visitTerminal(node: TerminalNode) {
    val token = node.symbol
    if (token.type == PythonLexer.NEWLINE || token.type == PythonLexer.INDENT || token.type == PythonLexer.DEDENT || token.type == Token.EOF) {
      // Only NEWLINE resets the line, so a token after INDENT or DEDENT still counts as first on
      // its line.
      if (token.type == PythonLexer.NEWLINE) previous = null
      return
    }
    val firstOnLine = previous == null
    previous = token
    // Outside any suite, the block ends where the text ends without trailing whitespace.
    val blockEnd = blockEnds.lastOrNull() ?: text.trimEnd().length
    val start = when (strategy) {
      SplittingStrategy.LineBeginning -> token.startIndex.takeIf { firstOnLine }
      SplittingStrategy.MiddleOfLine -> token.startIndex.takeIf { !firstOnLine }
      // Inner offsets skip the token's first character, so the range is empty for a one-character
      // token.
      SplittingStrategy.MiddleOfToken -> (token.startIndex + 1..token.stopIndex).filter { !text[it].isWhitespace() }.singleOrRandom(random)
      else -> null
    } ?: return
    starts.add(start to blockEnd)
  }

  override fun exitRoot(ctx: PythonParser.RootContext) {
    // The picks depend only on the state of [random], so a seeded run repeats them.
    val picked = if (starts.size > splitsPerFile) starts.shuffled(random).take(splitsPerFile) else starts
    for ((start, blockEnd) in picked) {
      val end = if (endStrategy == SplittingEndStrategy.All) ENDS.random(random) else endStrategy
      val endExclusive = when (end) {
        SplittingEndStrategy.Immediate -> start
        SplittingEndStrategy.Line -> Documents.getCurrentLineEndExclusive(text, start, false)
        SplittingEndStrategy.Block -> blockEnd
        SplittingEndStrategy.RandomLine -> randomLineEnd(start, blockEnd) ?: continue
        // end is never All after the choice above; this branch keeps the when exhaustive.
        SplittingEndStrategy.All -> continue
      }
      // An end before the start gives no cut.
      if (endExclusive < start) continue
      cutPoints.add(CutPoint(start, endExclusive, strategy).apply {
        put(SPLITTING_END_STRATEGY_KEY, end)
        put(SINGLE_LINE_CUT_KEY, start.onTheSameLine(endExclusive, text))
      })
    }
  }

  /** The end of a line 2 up to [randomLineStrategyIntervalMax] lines after the start, within the block. */
  private fun randomLineEnd(start: Int, blockEnd: Int): Int? {
    // These are the line ends from the start's line on, stopping at the block end or the end of
    // the text, with at most randomLineStrategyIntervalMax of them.
    val lineEnds = generateSequence(Documents.getCurrentLineEndExclusive(text, start, false)) {
      if (it >= blockEnd || it >= text.length) null else Documents.getCurrentLineEndExclusive(text, it + 1, false)
    }.takeWhile { it <= blockEnd }.take(randomLineStrategyIntervalMax).toList()
    if (lineEnds.size < 2) return null
    // Index 0, the start's own line, is never picked. Example: ends [10, 20, 30] give 20 or 30.
    return lineEnds[random.nextInt(1, lineEnds.size)]
  }

  private companion object {
    val ENDS = listOf(SplittingEndStrategy.Immediate, SplittingEndStrategy.Line, SplittingEndStrategy.Block, SplittingEndStrategy.RandomLine)
  }
}
