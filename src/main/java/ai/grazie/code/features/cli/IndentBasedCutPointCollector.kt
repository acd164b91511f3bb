package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.isNotBlank
import ai.grazie.code.files.model.lineRanges
import java.util.TreeMap

/**
 * Cut points of a text whose blocks are given by indentation only: a line indented deeper than the
 * one before it opens a child block, which lasts until a line indented no deeper than its opener.
 * Blank lines belong to the block around them.
 */
internal class IndentBasedCutPointCollector(val text: String, val configuration: SplittingConfiguration.File) {
  private val lines: List<TextRange> = lineRanges(text, false).toList()

  /** The indentation width of each line, -1 for a blank one. */
  private val widths: IntArray = IntArray(lines.size) { if (lines[it].isNotBlank(text)) indentWidth(lines[it]) else -1 }

  /** The last line of the block of a line, by line index. */
  private val blockEnds = HashMap<Int, Int>()

  /**
   * Line cuts come before token cuts. Both sequences are lazy and are drained here.
   */
  fun processText(): List<CutPoint> = (processLines() + processTokens()).toList()

  private fun processLines(): Sequence<CutPoint> = sequence {
    // The strategies are read once per pass, not once per line.
    val lineBeginningEnabled = SplittingStrategy.LineBeginning in configuration.strategies
    val blockBeginningEnabled = SplittingStrategy.BlockBeginning in configuration.strategies
    for (line in lines.filter { it.isNotBlank(text) }) {
      // A line's cut sits at its first character after the indentation.
      val closure = IndentBasedCutPointCollectorProcessLinesClosure3x1(lineBeginningEnabled, this@IndentBasedCutPointCollector, line.start + indentLength(line), blockBeginningEnabled)
      with(closure) { invoke() }
    }
  }

  private fun processTokens(): Sequence<CutPoint> = sequence {
    val middleOfLineEnabled = SplittingStrategy.MiddleOfLine in configuration.strategies
    val middleOfTokenEnabled = SplittingStrategy.MiddleOfToken in configuration.strategies
    // With neither strategy set, no token is scanned.
    if (!middleOfLineEnabled && !middleOfTokenEnabled) return@sequence
    val bounds = TreeMap<Int, Int>()
    // Maps each non-blank line's first non-indent offset to its end without trailing blanks, kept
    // sorted by offset. Example: "  foo  " at 10 gives 12 → 15.
    for (line in lines.filter { it.isNotBlank(text) }) bounds[line.start + indentLength(line)] = line.start + text.substring(line.start, line.endExclusive).trimEnd().length
    // Matches run over the whole text.
    for (match in TOKEN.findAll(text)) {
      val closure = IndentBasedCutPointCollectorProcessTokensClosure1x1(match, middleOfLineEnabled, bounds, this@IndentBasedCutPointCollector, middleOfTokenEnabled)
      with(closure) { invoke() }
    }
  }

  /**
   * The cuts from [offset] for each end the configuration allows: none (Immediate), the line end,
   * the end of the enclosing block and the end of a random line 2 up to [randomLineMax] lines on
   * within that block.
   */
  fun allAvailableCuts(strategy: SplittingStrategy, offset: Int, randomLineMax: Int): Sequence<CutPoint> = sequence {
    val lineEnd = Documents.getCurrentLineEndExclusive(text, offset, false)
    // With no enclosing block, the line end stands in.
    val blockEnd = (findEnclosingBlockEnd(offset) ?: lineEnd).advanceBackThroughLineBreaks(text)
    for (end in SplittingEndStrategy.entries) {
      // All is never yielded itself. A configured end other than All keeps only that end, while
      // null or All keeps every end.
      if (end == SplittingEndStrategy.All || configuration.endStrategy.let { it != null && it != SplittingEndStrategy.All && it != end }) continue
      val endExclusive = when (end) {
        SplittingEndStrategy.Immediate -> offset
        SplittingEndStrategy.Line -> lineEnd
        SplittingEndStrategy.Block -> blockEnd
        else -> randomLineEnd(offset, blockEnd, randomLineMax) ?: continue
      }
      // An end at or before the offset would give an empty suffix, so only Immediate may have one.
      if (endExclusive <= offset && end != SplittingEndStrategy.Immediate) continue
      // Immediate is never fast-forwarded, so its cut stays empty.
      val cutEnd = if (end == SplittingEndStrategy.Immediate) offset else advanceThroughLineBreaksIfEnabled(endExclusive, text, configuration.fastForwardNewlines)
      yield(CutPoint(offset, cutEnd, strategy).apply {
        put(SPLITTING_END_STRATEGY_KEY, end)
        // Checked from the line that holds the end.
        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, end != SplittingEndStrategy.Immediate && nextLineStartsInTheChildScope(Documents.getCurrentLineBeginning(text, endExclusive)))
        put(SINGLE_LINE_CUT_KEY, offset.onTheSameLine(endExclusive, text))
      })
    }
  }

  /** True when the next non-blank line after the line starting at [lineStart] is indented deeper. */
  fun nextLineStartsInTheChildScope(lineStart: Int): Boolean {
    val index = lineIndex(lineStart) ?: return false
    // Blank lines are skipped. If no non-blank line follows, the result is false.
    val next = (index + 1 until lines.size).firstOrNull { widths[it] >= 0 } ?: return false
    // Example: "if x:" at width 0 followed by "    y" at width 4 gives true.
    return widths[next] > widths[index]
  }

  /**
   * The end of the block of the line holding [offset]: the child block the line opens, or else the
   * rest of the block the line is in. With fast-forwarding, the line breaks after it are taken too.
   */
  fun findEnclosingBlockEnd(offset: Int): Int? {
    val index = lineIndex(offset) ?: return null
    // Cached per line index, since the widths never change.
    val last = blockEnds.getOrPut(index) {
      val indent = widths[index]
      val opensChild = nextLineStartsInTheChildScope(lines[index].start)
      (index + 1 until lines.size).asSequence().filter { widths[it] >= 0 }.takeWhile { widths[it] > indent || !opensChild && widths[it] == indent }.lastOrNull() ?: index
    }
    return advanceThroughLineBreaksIfEnabled(lines[last].endExclusive, text, configuration.fastForwardNewlines)
  }

  private fun randomLineEnd(offset: Int, blockEnd: Int, randomLineMax: Int): Int? {
    val index = lineIndex(offset) ?: return null
    // The line ends from the offset's line on that lie inside the block, at most randomLineMax of
    // them.
    val ends = lines.subList(index, lines.size).asSequence().map { it.endExclusive }.takeWhile { it <= blockEnd }.take(randomLineMax).toList()
    // ends[0] is the current line's own end, so the pick starts at ends[1]. Example: 4 ends give
    // the end of the 2nd, 3rd or 4th line.
    return if (ends.size < 2) null else ends[configuration.random.nextInt(1, ends.size)]
  }

  private fun lineIndex(offset: Int): Int? {
    // An offset inside a line has no exact match, and -found - 2 is the line starting before it.
    // Example: starts [0,10,20] and offset 15 give found -3, so index 1. An offset before the
    // first line gives null.
    val found = lines.binarySearchBy(offset) { it.start }
    return (if (found >= 0) found else -found - 2).takeIf { it >= 0 }
  }

  /**
   * Only spaces and tabs count as indentation.
   */
  private fun indentLength(line: TextRange): Int = text.substring(line.start, line.endExclusive).takeWhile { it == ' ' || it == '\t' }.length

  /** A tab goes to the next multiple of 8. */
  private fun indentWidth(line: TextRange): Int =
    text.substring(line.start, line.start + indentLength(line)).fold(0) { width, c -> if (c == '\t') (width / 8 + 1) * 8 else width + 1 }

  private companion object {
    /**
     * Tokens are runs of word characters or of other non-blank characters: "a.b()" gives a, ., b
     * and ().
     */
    val TOKEN = Regex("""\w+|[^\w\s]+""")
  }
}
