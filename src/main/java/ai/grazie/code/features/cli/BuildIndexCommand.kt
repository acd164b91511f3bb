/*
 * Defines the "index" subcommand, which passes the parsed paths and the constructor-given language
 * to buildIndex.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path

class BuildIndexCommand(private val language: Language) : CliktCommand(name = "index", help = "Build index") {
    /**
     * Clikt fails parsing when this option is missing, absent on disk, unreadable or a file, so
     * run() only ever sees a readable existing directory.
     */
    private val inputDirectory by option(
        "-i",
        "--input-directory",
        help = "Input directory (project root)",
    ).path(
        mustExist = true,
        canBeFile = false,
        mustBeReadable = true,
    ).required()

    /**
     * May name a path that does not exist yet, but not a directory.
     */
    private val outputFile by option(
        "-o",
        "--output-file",
        help = "Output file",
    ).path(canBeDir = false).required()

    override fun run() {
        buildIndex(language, inputDirectory, outputFile)
    }
}
