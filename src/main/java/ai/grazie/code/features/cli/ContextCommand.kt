/*
 * Defines the "context" CLI subcommand for one language. Clikt parses and validates the options,
 * and the strategy choices come from the strategies registered for that language. run then passes
 * every parsed value to collectContexts and blocks until it finishes.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

class ContextCommand(private val language: Language) : CliktCommand(help = "Collect contexts", name = "context") {
    private val inputDirectory: Path by
        option("-i", "--input-directory", help = "Input directory")
            .path(mustExist = true, canBeFile = false)
            .required()

    private val outputFile: Path by option("-o", "--output-file", help = "Output file").path(canBeDir = false).required()

    /**
     * Built when the command is constructed, before any parsing, because the strategy option's
     * help tags and choice list read it. getValue throws if the language has no entry, and
     * strategies that share a name collapse to the last one in the list.
     */
    private val availableStrategies: Map<String, LegacyContextCollectionStrategy<Path>> =
        contextCollectionStrategies.getValue(language).associateBy { it.name }

    /**
     * Only names that are keys of availableStrategies are accepted, so collectContexts always
     * receives a strategy name that exists for this language.
     */
    private val strategy: String by
        option(
                "-s",
                "--strategy",
                help = "Context collection strategy",
                helpTags = availableStrategies.mapValues { it.value.description },
            )
            .choice(*availableStrategies.keys.toTypedArray())
            .required()

    private val splitsFile: Path by
        option("-f", "--splits-file", help = "File with splits")
            .path(mustExist = true, canBeDir = false, mustBeReadable = true)
            .required()

    private val sortContext: Boolean by
        option("-S", "--sort-context", help = "Sort contexts").boolean().default(false)

    /**
     * The default of -1 falls under the negative case described in the help, so by default the
     * total content length is unlimited.
     */
    private val contentLengthLimit: Int by
        option(
                "--content-length-limit",
                help =
                    "Sum of contexts' content lengths will be less than the provided value. " +
                        "Any negative value means no limit.",
            )
            .int()
            .default(-1)

    private val filesNumberLimit: Int by
        option("--max-files", help = "Max number of files in context")
            .int()
            .default(10)

    /**
     * This option and prebuiltIndexFile are optional and stay null when omitted; when given, the
     * path must already exist.
     */
    private val editorActivityMockDataDir: Path? by
        option("--editor-activity-dir", help = "Editor Activity mock data directory")
            .path(mustExist = true, canBeFile = false)

    private val prebuiltIndexFile: Path? by
        option("--index-file", help = "Prebuilt index to speed up context collection")
            .path(mustExist = true, canBeDir = false, mustBeReadable = true)

    /**
     * runBlocking keeps the CLI thread waiting until the suspending collection completes. No extra
     * configurations are supplied from the command line, so an empty map is passed.
     */
    override fun run(): Unit = runBlocking {
        collectContexts(
            language = language,
            inputDirectory = inputDirectory,
            outputFile = outputFile,
            strategyName = strategy,
            splitsFile = splitsFile,
            sortContext = sortContext,
            contentLengthLimit = contentLengthLimit,
            filesNumberLimit = filesNumberLimit,
            editorActivityMockDataDir = editorActivityMockDataDir,
            prebuiltIndex = prebuiltIndexFile,
            configurations = emptyMap(),
        )
    }
}
