/*
 * Defines the "context-collection-strategies" subcommand, which writes contextCollectionStrategies
 * as pretty-printed JSON keyed by lower-cased language name, each value mapping strategy name to
 * description.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path

import java.util.Locale

import kotlin.io.path.writeText

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ContextCollectionStrategiesCommand : CliktCommand(name = "context-collection-strategies") {
    private val outputFile by argument("output-file", help = "Output file").path(canBeDir = false)

    override fun run() {
        // Locale.ROOT keeps casing independent of the default locale, so "Java" becomes "java";
        // keys that lower-case alike, or repeated strategy names, keep the later entry.
        val strategies = contextCollectionStrategies.mapKeys { (language, _) ->
            language.name.lowercase(Locale.ROOT)
        }.mapValues { (_, strategies) ->
            strategies.associate { it.name to it.description }
        }

        // Overwrites any existing file content.
        outputFile.writeText(json.encodeToString(strategies))
    }

    companion object {
        private val json = Json { prettyPrint = true }
    }
}
