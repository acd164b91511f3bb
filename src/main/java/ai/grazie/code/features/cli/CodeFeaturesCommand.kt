package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.subcommands

/**
 * The root of the command line: the language-free commands sit directly under it, and the
 * `context`, `single-context` and `index` commands in one group per language.
 */
class CodeFeaturesCommand : CliktCommand(name = "code-features", help = "Offline tools for code-completion context") {
    override fun run() = Unit
}

/** The program's start; `RestoreProjectByJsonl.kt` holds the second, separate one. */
object CodeFeatures {
    fun commands(): List<CliktCommand> = listOf(
        PrettifyJsonlCommand(),
        BuildSymbolIndexArtifactCommand(),
        EvaluateWithIndexCommand(),
        NumberOfSymbolsCommand(),
        RepoMapOnAllReferencesCommand(),
        RepoMapOnImportsCommand(),
        RepoMapOnAllReferencesEvalCommand(),
    )
    // Per-language groups (`<language> context|single-context|index`) join here as their commands build.

    @JvmStatic
    fun main(args: Array<String>) = CodeFeaturesCommand().subcommands(commands()).main(args)
}
