/*
 * Defines the "evaluate-with-index" subcommand. It evaluates a patch against an artifact directory
 * from build-symbol-index and writes the resulting reference counts to a plain text file.
 */
package ai.grazie.code.features.cli

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.io.path.bufferedWriter

class EvaluateWithIndexCommand : CliktCommand(name = "evaluate-with-index") {
    private val artifactDir: Path by
        option(
                "--artifact-dir",
                help = "Artifact dir created by build-symbol-index",
            )
            .path(mustExist = true, canBeFile = false)
            .required()

    private val patchPath: Path by
        option("--patch-path", help = "Path to a patch file")
            .path(mustExist = true, canBeDir = false)
            .required()

    private val outputPath: Path by
        option("-o", "--output-path", help = "Path to save the output file")
            .path(canBeDir = false)
            .required()

    /**
     * The whole evaluation finishes before the output file is opened, so a failing evaluation
     * leaves any existing output untouched.
     */
    override fun run(): Unit = runBlocking {
        val metrics =
            evaluateWithIndexArtifact(
                artifactDir = artifactDir,
                patchPath = patchPath,
            )
        // Default open options create the file or truncate an existing one, and use closes the
        // writer even if a write throws. The output is four UTF-8 lines with one number each, in
        // the order total, pre-existing, to-patch, unresolved.
        outputPath
            .bufferedWriter(Charsets.UTF_8, 8192)
            .use { w ->
                w.appendLine(metrics.totalRefs.toString())
                w.appendLine(metrics.resolvedPreExistingRefs.toString())
                w.appendLine(metrics.resolvedToPatchRefs.toString())
                w.appendLine(metrics.unresolvedRefs.toString())
            }
    }
}
