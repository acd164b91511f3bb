/*
 * Collects completion context for one caret position in one file for a given language. Clikt
 * parses the options, and the strategy choices come from the strategies registered for that
 * language. run() cuts the file's text at the caret into a single split and writes it to a
 * temporary file. It then passes that file, with the limits and optional paths, to
 * collectContexts.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlinx.coroutines.runBlocking

internal class SingleContextCommand(private val language: Language) : CliktCommand(
  name = "single-context",
  help = "Collect context for the specified place",
) {
  private val inputDirectory by option(
    "-i", "--input-directory",
    help = "Input directory"
  ).path(mustExist = true, canBeFile = false).required()

  private val outputFile by option(
    "-o", "--output-file",
    help = "Output file"
  ).path(canBeDir = false).required()

  /**
   * Built during construction, before options are parsed, because the strategy option's choices
   * and help tags read it. getValue throws NoSuchElementException for a language with no
   * registered strategies. associateBy keeps the last strategy when two share a name.
   */
  private val availableStrategies: Map<String, LegacyContextCollectionStrategy<Path>> =
    contextCollectionStrategies.getValue(language).associateBy { it.name }

  private val strategy by option(
    "-s", "--strategy",
    help = "Context collection strategy",
    helpTags = availableStrategies.mapValues { it.value.description }
  ).choice(*availableStrategies.keys.toTypedArray()).required()

  private val path by option("-p", "--path", help = "Absolute path to a file").path(
    mustExist = true,
    canBeDir = false,
    mustBeReadable = true,
  ).required()

  /**
   * Only the lower bound is checked here. An offset past the end of the file makes substring throw
   * when the split is built.
   */
  private val offset by option(
    "-c", "--caret",
    help = "Caret offset"
  ).int().required().check("must be >= 0") { it >= 0 }

  private val sortContext by option(
    "-S", "--sort-context",
    help = "Sort contexts"
  ).boolean().default(false)

  /**
   * A negative value, including the default -1, means no limit.
   */
  private val contentLengthLimit by option(
    "--content-length-limit",
    help = "Sum of contexts' content lengths will be less than the provided value. " +
            "Any negative value means no limit."
  ).int().default(-1)

  private val filesNumberLimit by option(
    "--max-files",
    help = "Max number of files in context"
  ).int().default(10)

  /**
   * This option and the index file are optional, so they are null when omitted and are passed on
   * as null.
   */
  private val editorActivityMockDataDir by option(
    "--editor-activity-dir",
    help = "Editor Activity mock data directory"
  ).path(mustExist = true, canBeFile = false)

  private val prebuiltIndexFile by option(
    "--index-file",
    help = "Prebuilt index to speed up context collection"
  ).path(mustExist = true, canBeDir = false, mustBeReadable = true)

  // Writes a single split at the caret position to a temporary file, then collects contexts for it.
  override fun run() = runBlocking {
    // Created in the default temporary directory; it carries the one split into collectContexts.
    val splitsFile = Files.createTempFile("split", "jsonl")
    writeSplits(
      inputDirectory.toAbsolutePath(), splitsFile,
      sequenceOf(
        Split(
          path.toAbsolutePath(),
          SplittingStrategy.Unknown.id,
          SplittingEndStrategy.Immediate,
          run {
            val text = path.readText()
            // For text "abcdef" and offset 2, the prefix is "ab", the middle is empty and the
            // suffix is "cdef". An offset equal to the length gives an empty suffix.
            Split.Parts(text.substring(0, offset), "", text.substring(offset))
          },
        )
      )
    )
    // inputDirectory is passed as given, while writeSplits received its absolute form.
    collectContexts(
      language, inputDirectory, outputFile, strategy,
      splitsFile,
      sortContext,
      contentLengthLimit,
      filesNumberLimit,
      editorActivityMockDataDir,
      prebuiltIndexFile,
      mapOf(),
    )
  }
}
