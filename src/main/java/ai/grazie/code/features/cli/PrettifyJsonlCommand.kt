/*
 * Converts a JSON Lines file into pretty-printed JSON by parsing each input line as one element
 * and writing it indented. Before writing, it can strip one nested property given as a
 * colon-separated path. Only top-level objects are stripped, through the recursive
 * rebuildWithoutProperty, and every other element is copied through as parsed. Input and output
 * are streamed line by line.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.options.convert
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.bufferedWriter

class PrettifyJsonlCommand : CliktCommand(name = "prettify-jsonl") {
    private val inputFile: Path by argument("input-file", help = "Input file")
        .path(mustExist = true, canBeDir = false, mustBeReadable = true)
    private val outputFile: Path by argument("output-file", help = "Output file").path(canBeDir = false)

    // Colon-separated path of nested property names
    private val propertyToRemove: List<String>? by option(
        "--remove-property",
        help = "Property to remove from JSON objects, e.g. 'contexts:content'"
    ).convert { it.split(":") }

    override fun run() {
        // With pretty printing, each record spans several lines, so the output is not
        // line-delimited JSON.
        val json = Json { prettyPrint = true }
        val propertiesToRemove = propertyToRemove ?: emptyList()
        outputFile.bufferedWriter().use { writer ->
            Files.newBufferedReader(inputFile).use { reader ->
                reader.lineSequence().forEach { line ->
                    var element = json.parseToJsonElement(line)
                    // An empty path skips rewriting entirely, and top-level arrays and primitives
                    // are never rewritten.
                    if (element is JsonObject && propertiesToRemove.isNotEmpty())  {
                        element = rebuildWithoutProperty(element, propertiesToRemove)
                    }
                    writer.append(json.encodeToString(element)).appendLine()
                }
            }
        }
    }

    /**
     * Consumes one path segment per nesting level. When an intermediate value is an array, each
     * object in it gets the rest of the path. For example, the path contexts:content turns
     * {"contexts":[{"content":"a","id":1},5]} into {"contexts":[{"id":1},5]}.
     */
    private fun rebuildWithoutProperty(json: JsonObject, propertyToRemove: List<String>): JsonObject {
        if (propertyToRemove.isEmpty()) return json

        val currentProperty = propertyToRemove.first()
        // A missing key at any level returns this object unchanged.
        if (!json.containsKey(currentProperty)) return json

        val result = json.toMutableMap()
        if (propertyToRemove.size == 1) {
            result.remove(currentProperty)
        } else {
            // A primitive or null value here ends the path, and that value is kept as it is.
            val value = result[currentProperty]
            if (value is JsonObject) {
                result[currentProperty] = rebuildWithoutProperty(value, propertyToRemove.drop(1))
            } else if (value is JsonArray) {
                result[currentProperty] = JsonArray(value.map { element ->
                    if (element is JsonObject) {
                        rebuildWithoutProperty(element, propertyToRemove.drop(1))
                    } else {
                        element
                    }
                })
            }
        }

        return JsonObject(result)
    }
}
