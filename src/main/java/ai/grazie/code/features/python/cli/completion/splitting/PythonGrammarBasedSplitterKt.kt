/*
 * Builds the Python-specific choices for the completion command line: the splitting strategies
 * users may pick, and the processor that runs after splitting for each processing strategy.
 */
@file:JvmName("PythonGrammarBasedSplitterKt")

package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.python.completion.importsDropping.PythonImportsDropper
import ai.grazie.code.features.python.completion.splitting.PythonDropSuffixSplitProcessor
import ai.grazie.code.features.python.completion.splitting.PythonGrammarBasedSplitter

/**
 * Adds every grammar-based strategy whose internal flag is false to the shared defaults; in the
 * enum shown only FunctionName qualifies. The result is a set, so a strategy already among the
 * defaults is kept once.
 */
fun pythonSplittingStrategies(): Set<SplittingStrategy> = defaultSplittingStrategies() + PythonGrammarBasedSplitter.Strategy.values().filterNot { it.internal }

/**
 * DropSuffix gets a new processor on each call, while the imports dropper is referenced as a
 * single existing value rather than constructed.
 */
fun pythonSplitProcessingStrategies(): Map<SplitProcessingStrategy, SplitProcessor> = mapOf(
    SplitProcessingStrategy.DropSuffix to PythonDropSuffixSplitProcessor(),
    SplitProcessingStrategy.DropMiddleExclusiveImports to PythonImportsDropper
)
