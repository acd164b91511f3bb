package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.subcommands
import java.util.Locale

/**
 * The root of the command line: the language-free commands sit directly under it, and the
 * `context`, `single-context` and `index` commands in one group per language.
 */
class CodeFeaturesCommand : CliktCommand(name = "code-features", help = "Offline tools for code-completion context") {
    /**
     * A group only: Clikt runs the chosen subcommand after this no-op.
     */
    override fun run() = Unit
}

/** The group of one language's `context`, `single-context` and `index`. */
class LanguageCommand(language: Language) : CliktCommand(
    name = language.name.lowercase(Locale.ROOT),
    help = "Context commands for ${language.name}",
) {
    override fun run() = Unit
}

/** The program's start; `RestoreProjectByJsonl.kt` holds the second, separate one. */
object CodeFeatures {
    /**
     * Each registered language adds one group, named by its lowercased name.
     */
    fun commands(): List<CliktCommand> = listOf(
        PrettifyJsonlCommand(),
        BuildSymbolIndexArtifactCommand(),
        EvaluateWithIndexCommand(),
        NumberOfSymbolsCommand(),
        RepoMapOnAllReferencesCommand(),
        RepoMapOnImportsCommand(),
        RepoMapOnAllReferencesEvalCommand(),
        ContextCollectionStrategiesCommand(),
        SplittingStrategiesCommand(),
    ) + Language.registeredLanguages().map {
        // Built on each call, so every call gives fresh command objects.
        LanguageCommand(it).subcommands(ContextCommand(it), SingleContextCommand(it), BuildIndexCommand(it))
    }

    @JvmStatic
    fun main(args: Array<String>) = CodeFeaturesCommand().subcommands(commands()).main(args)
}
