/*
 * Runs the number-of-symbols command. It builds a symbol index artifact for the repository in a
 * fresh temporary directory, then evaluates the patch against that artifact, prints the four
 * reference counts with labels, and writes them to the output file. The artifact must be built
 * first because evaluation is given only the directory. The directory is deleted however the work
 * ends.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.coroutines.runBlocking
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.bufferedWriter

internal class NumberOfSymbolsCommand : CliktCommand(name = "number-of-symbols") {
    private val repositoryPath: Path by option("--repository-path", help = "Path of a repository")
        .path(mustExist = true, canBeFile = false).required()
    private val patchPath: Path by option("--patch-path", help = "Path to a patch file")
        .path(mustExist = true, canBeDir = false).required()
    private val outputPath: Path by option("-o", "--output-path", help = "Path to save the output file")
        .path(canBeDir = false).required()

    override fun run() {
        runBlocking {
            // Each run gets its own uniquely named directory, so runs never share an artifact.
            val artifactDir = Files.createTempDirectory("symbols-artifact-")
            try {
                buildSymbolIndexArtifact(
                    repositoryPath,
                    artifactDir,
                    true
                )

                val metrics = evaluateWithIndexArtifact(
                    artifactDir,
                    patchPath
                )

                println("Reference counts: ${metrics.totalRefs}")
                println("Resolved pre-existing reference counts: ${metrics.resolvedPreExistingRefs}")
                println("Resolved to patch reference counts: ${metrics.resolvedToPatchRefs}")
                println("Unresolved reference counts: ${metrics.unresolvedRefs}")

                // The file is created or truncated. It receives the same four numbers in the order
                // printed above, one per line and without labels, so a reader can pick them out by
                // position.
                outputPath.bufferedWriter().use { writer ->
                    writer.appendLine(metrics.totalRefs.toString())
                    writer.appendLine(metrics.resolvedPreExistingRefs.toString())
                    writer.appendLine(metrics.resolvedToPatchRefs.toString())
                    writer.appendLine(metrics.unresolvedRefs.toString())
                }
            } finally {
                // Cleanup errors are swallowed. They neither fail a finished run nor replace an
                // exception thrown inside the try block.
                runCatching { deleteDirectoryRecursively(artifactDir) }
            }
        }
    }
}
