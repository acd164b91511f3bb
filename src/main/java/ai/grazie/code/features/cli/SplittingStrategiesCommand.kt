/*
 * Writes the available splitting strategies to the JSON file named by the command's one argument,
 * grouped under each key's lowercased name and mapping each strategy id to its description.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.encodeToString
import kotlin.io.path.writeText

class SplittingStrategiesCommand: CliktCommand(name = "splitting-strategies") {
    private val outputFile by argument(name = "output-file", help = "Output file").path()

    override fun run() {
        // Keys become lowercased names, so a key named FOO becomes "foo". Within one group,
        // associate keeps the last description when two entries share an id.
        val result = splittingStrategies.mapKeys { it.key.name.lowercase() }.mapValues { v -> v.value.associate { it.id to it.description } }
        outputFile.writeText(json.encodeToString(result))
    }

    companion object {
        /**
         * prettyPrint makes the written JSON indented and multi-line rather than compact.
         */
        private val json = Json {
            prettyPrint = true
        }
    }
}
