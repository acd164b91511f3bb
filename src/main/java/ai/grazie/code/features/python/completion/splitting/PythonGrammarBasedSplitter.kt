/*
 * Turns Python source text into cut points by lexing and parsing it with ANTLR, then walking the
 * parse tree with one listener chosen for the requested strategy. createAllCuts calls createCuts
 * once per configured strategy and joins the results, and each call lexes and parses the text
 * again. A listener gathers cut points into its own list during the walk, and the splitter reads
 * that list only after the walk ends. The nested Strategy enum adds the Python-only strategies,
 * and its isExposedViaCli flag decides which ones appear in the command-line listing.
 */
package ai.grazie.code.features.python.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.python.completion.PythonLexer
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.files.model.Language
import kotlin.random.Random
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.tree.ParseTreeWalker
import org.jetbrains.annotations.VisibleForTesting

class PythonGrammarBasedSplitter : TextSplitter {
    /**
     * isExposedViaCli defaults to true, and the internal property inverts it, so hiding a strategy
     * means passing false here.
     */
    enum class Strategy(
        override val description: String,
        val isExposedViaCli: Boolean = true,
    ) : SplittingStrategy {
        /**
         * These seven body strategies are left out of the command-line listing, but createCuts
         * still handles them when a configuration names them.
         */
        FunctionBody("Middle includes function body from the beginning till the end", isExposedViaCli = false),
        ClassBody("Middle includes class body from the beginning of the first function except `__init__` till the end", isExposedViaCli = false),
        ForBody("Middle includes for-loop body", isExposedViaCli = false),
        IfBody("Middle includes if/elif/else from the body start till the end of if", isExposedViaCli = false),
        TryBody("Middle includes try from the body start till the end of try", isExposedViaCli = false),
        WithBody("Middle includes with statement body", isExposedViaCli = false),
        WhileBody("Middle includes while/else from the body start till the end of while", isExposedViaCli = false),

        FunctionName("Middle starts from the beginning of function name and spans till the end of function body")
        ;

        /**
         * The id is the constant's own name, so FunctionBody has the id "FunctionBody", and
         * renaming a constant changes its id.
         */
        override val id: String get() = name
        override val internal get() = !isExposedViaCli
    }

    /**
     * With strategies [FunctionName, BlockBeginning], the result lists every FunctionName cut
     * first, then every BlockBeginning cut, and the text is parsed twice.
     */
    @VisibleForTesting
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> = configuration.strategies.flatMap { strategy ->
        createCuts(
            text,
            strategy,
            configuration.fastForwardNewlines,
            configuration.endStrategy,
            configuration.random,
            configuration.randomLineStrategyIntervalMax,
            configuration.splitsPerFile,
        )
    }

    /**
     * Only the line strategies use endStrategy, random, randomLineStrategyIntervalMax and
     * splitsPerFile; the grammar listeners receive just the token stream and fastForwardNewlines.
     */
    fun createCuts(
        text: String,
        strategy: SplittingStrategy,
        fastForwardNewlines: Boolean,
        endStrategy: SplittingEndStrategy? = null,
        random: Random,
        randomLineStrategyIntervalMax: Int = 10,
        splitsPerFile: Int = Int.MAX_VALUE,
    ): List<CutPoint> {
        // The listener is given the same token stream that feeds the parser, so it can read the
        // tokens around each node it visits.
        val lexer = PythonLexer(CharStreams.fromString(text))
        val tokens = CommonTokenStream(lexer)
        val parser = PythonParser(tokens)
        val listener: PythonParserBaseListener = when (strategy) {
            SplittingStrategy.BlockBeginning -> PythonBlockListener(tokens, fastForwardNewlines)
            Strategy.FunctionBody -> PythonFunctionBodyListener(tokens, fastForwardNewlines)
            Strategy.FunctionName -> PythonFunctionNameListener(tokens, fastForwardNewlines)
            Strategy.ClassBody -> PythonClassBodyListener(tokens, fastForwardNewlines)
            Strategy.ForBody -> PythonForBodyListener(tokens, fastForwardNewlines)
            Strategy.IfBody -> PythonIfBodyListener(tokens, fastForwardNewlines)
            Strategy.TryBody -> PythonTryBodyListener(tokens, fastForwardNewlines)
            Strategy.WithBody -> PythonWithBodyListener(tokens, fastForwardNewlines)
            Strategy.WhileBody -> PythonWhileBodyListener(tokens, fastForwardNewlines)

            // The line strategies do not support skipping ahead over newlines, so a true
            // fastForwardNewlines fails through require with an IllegalArgumentException before
            // any parsing.
            SplittingStrategy.LineBeginning, SplittingStrategy.MiddleOfToken, SplittingStrategy.MiddleOfLine -> {
                require(!fastForwardNewlines) { "Unsupported value for fastForwardNewlines argument (true)" }
                // A null endStrategy falls back to SplittingEndStrategy.All.
                PythonFastLineStrategiesListener(
                    tokens,
                    endStrategy ?: SplittingEndStrategy.All,
                    random,
                    splitsPerFile,
                    strategy,
                    randomLineStrategyIntervalMax
                )
            }

            else -> throw IllegalArgumentException("Unsupported splitting strategy: $strategy")
        }
        // parser.root() parses the whole input, and the walker then visits nodes depth-first, so
        // an enclosing statement is entered before the statements nested inside it.
        ParseTreeWalker().walk(listener, parser.root())
        // The cast assumes the chosen listener also implements CutPointCollector; a listener that
        // does not would throw ClassCastException here.
        return (listener as CutPointCollector).cutPoints
    }

    companion object {
        val language = Language.python
    }
}
