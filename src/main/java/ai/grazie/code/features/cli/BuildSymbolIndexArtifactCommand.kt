/*
 * Defines the "build-symbol-index" subcommand, whose run() forwards the repository path, output
 * directory and copy switch to buildSymbolIndexArtifact and waits for it.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path

import kotlinx.coroutines.runBlocking

class BuildSymbolIndexArtifactCommand : CliktCommand(name = "build-symbol-index") {
    private val repositoryPath by option("--repository-path", help = "Path of a checked-out repository")
        .path(mustExist = true, canBeFile = false)
        .required()

    /**
     * Only rejects a file; whether the directory exists is not checked here.
     */
    private val outputDir by option("-o", "--output-dir", help = "Directory to store artifact (snapshot + index)")
        .path(canBeFile = false)
        .required()

    /**
     * False unless --copy-snapshot is passed.
     */
    private val copySnapshot by option("--copy-snapshot", help = "Copy snapshot to the output directory")
        .flag()

    override fun run() {
        // Blocks the calling thread until the coroutine finishes, so the command returns only
        // after the artifact call completes.
        runBlocking {
            buildSymbolIndexArtifact(
                repositoryPath,
                outputDir,
                copySnapshot,
            )
        }
    }
}
