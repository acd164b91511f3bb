package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.completion.PythonLexer
import ai.grazie.code.features.python.completion.PythonParser
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

/** A cut whose middle ends at the end of a block. */
internal fun createCutPoint(start: Int, endExclusive: Int, strategy: SplittingStrategy): CutPoint =
  CutPoint(start, endExclusive, strategy).apply { put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block) }

internal fun PythonParser.FuncdefContext.isInit(): Boolean = name().NAME().text == "__init__"

/** Tokens that mark line and block structure and have no text of their own in the source. */
private fun Token.isLayout(): Boolean =
  type == PythonLexer.NEWLINE || type == PythonLexer.INDENT || type == PythonLexer.DEDENT || type == Token.EOF

/**
 * The start offset of the token, or of the comment lines right above it, which belong to the
 * statement the token opens.
 */
internal fun getStartIndex(token: Token, tokenStream: CommonTokenStream): Int {
  var start = token.startIndex
  var index = token.tokenIndex - 1
  while (index >= 0) {
    val previous = tokenStream.get(index)
    when {
      // Each comment passed moves the start up to it.
      previous.type == PythonLexer.COMMENT -> start = previous.startIndex
      previous.type == PythonLexer.WS || previous.type == PythonLexer.INDENT || previous.type == PythonLexer.DEDENT -> {}
      // Only off-channel line breaks are passed. A default-channel NEWLINE closes the previous
      // logical line and stops the walk, so a comment at the end of that line is not taken.
      previous.type == PythonLexer.NEWLINE && previous.channel != Token.DEFAULT_CHANNEL -> {}
      else -> break
    }
    index--
  }
  return start
}

/** The start of the first statement of the body (the first suite) of this statement. */
internal fun ParserRuleContext.getBodyStartIndex(tokenStream: CommonTokenStream): Int? {
  // This works on a suite itself or on a statement whose first suite child is its body.
  val suite = this as? PythonParser.SuiteContext ?: getRuleContext(PythonParser.SuiteContext::class.java, 0) ?: return null
  // A block body starts with stmt, and a body on the header's line starts with simple_stmts.
  val first = suite.stmt(0)?.start ?: suite.simple_stmts()?.start ?: return null
  return getStartIndex(first, tokenStream)
}

/**
 * The end of the last token of the statement; with [fastForwardNewlines] the line breaks that
 * follow it (and a comment on its last line) are taken too. Null for a statement without text.
 */
internal fun getBodyEndIndex(ctx: ParserRuleContext, tokenStream: CommonTokenStream, fastForwardNewlines: Boolean): Int? {
  val startIndex = ctx.start?.tokenIndex ?: return null
  var index = ctx.stop?.tokenIndex ?: return null
  // Walking back over layout and off-channel tokens finds the last token with text.
  while (index >= startIndex && (tokenStream.get(index).isLayout() || tokenStream.get(index).channel != Token.DEFAULT_CHANNEL)) index--
  if (index < startIndex) return null
  var end = tokenStream.get(index).stopIndex + 1
  if (fastForwardNewlines) {
    var lineEnded = false
    index++
    while (index < tokenStream.size()) {
      val next = tokenStream.get(index)
      when {
        // A NEWLINE without text (stop before start) does not move the end.
        next.type == PythonLexer.NEWLINE && next.stopIndex >= next.startIndex -> end = next.stopIndex + 1
        // Comments are passed only before the first line break, so a comment line below stops the
        // walk. Example: "x = 1  # c\n\n# d" ends after both line breaks, before "# d".
        next.type == PythonLexer.WS || next.type == PythonLexer.COMMENT && !lineEnded -> {}
        else -> break
      }
      lineEnded = lineEnded || next.type == PythonLexer.NEWLINE
      index++
    }
  }
  return end
}

/**
 * The JVM name keeps this apart from the top-level function, whose signature is the same once the
 * receiver becomes a parameter.
 */
@JvmName("bodyEndIndexOf")
internal fun ParserRuleContext.getBodyEndIndex(tokenStream: CommonTokenStream, fastForwardNewlines: Boolean): Int? =
  getBodyEndIndex(this, tokenStream, fastForwardNewlines)

/** From the start of the first body statement to the end of the whole statement. */
internal fun ParserRuleContext.cutBody(tokenStream: CommonTokenStream, fastForwardNewlines: Boolean): Pair<Int, Int>? {
  val start = getBodyStartIndex(tokenStream) ?: return null
  val end = getBodyEndIndex(tokenStream, fastForwardNewlines) ?: return null
  // An empty or inverted range gives no cut.
  return if (start < end) start to end else null
}

/** Adds the body cut of the statement, if it has one. */
@JvmName("cutBodyOf")
internal fun ParserRuleContext?.cutBody(
  tokenStream: CommonTokenStream,
  cutPoints: MutableList<CutPoint>,
  strategy: SplittingStrategy,
  fastForwardNewlines: Boolean,
) {
  val (start, end) = this?.cutBody(tokenStream, fastForwardNewlines) ?: return
  cutPoints.add(createCutPoint(start, end, strategy))
}

/**
 * This does the same as the nullable extension above, and a null context adds nothing.
 */
internal fun cutBody(
  ctx: ParserRuleContext?,
  tokenStream: CommonTokenStream,
  cutPoints: MutableList<CutPoint>,
  strategy: SplittingStrategy,
  fastForwardNewlines: Boolean,
) = ctx.cutBody(tokenStream, cutPoints, strategy, fastForwardNewlines)
