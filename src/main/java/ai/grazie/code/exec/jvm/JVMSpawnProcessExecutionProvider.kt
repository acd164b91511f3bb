package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.TerminalExecutionProvider
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Starts the program named by a command line directly, without a shell.
 */
object JVMSpawnProcessExecutionProvider : TerminalExecutionProvider<Path> {
    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path?,
        timeout: Duration
    ): TerminalExecutionProvider.ExecutionResult = withContext(Dispatchers.IO) {
        // No shell runs, so pipes, globs and $VARS in the command are passed on as literal
        // arguments.
        val builder = ProcessBuilder(splitCommandLine(command))
        // The extra variables are added to the inherited environment and override variables of the
        // same name.
        builder.environment().putAll(environment)
        path?.let { builder.directory(it.toFile()) }
        val process = builder.start()
        try {
            // Both pipes are drained while waiting, so a full pipe cannot stall the process
            val output = async { process.inputStream.bufferedReader().use { it.readText() } }
            val error = async { process.errorStream.bufferedReader().use { it.readText() } }
            // The wait is in whole milliseconds, so a timeout under 1 ms returns at once.
            val finished = process.waitFor(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            if (!finished) {
                // Children are listed before the parent dies (they hold the pipes open), killed after it, so it runs nothing more.
                // The handle kills without closing the pipes under the readers, as Process.destroyForcibly would.
                val children = process.descendants().toList()
                process.toHandle().destroyForcibly()
                children.forEach { it.destroyForcibly() }
                // Waits for the exit so that exitValue() below cannot throw.
                process.waitFor()
            }
            // A timeout is reported as a note appended to the error text, not as an exception.
            val timedOut = if (finished) "" else "Timed out after $timeout\n"
            // After a kill, the exit code is whatever the OS reports for a killed process.
            TerminalExecutionProvider.ExecutionResult(output.await(), error.await() + timedOut, process.exitValue())
        } finally {
            // Also runs on cancellation or a failed await, so no process is left running.
            process.destroyForcibly()
        }
    }

    /**
     * Splits a command line into arguments by shell quoting: blanks separate, '...' is literal,
     * a backslash outside quotes takes the next character as is, and one inside "..." does so only
     * before ", ' or `; any other backslash is kept.
     */
    internal fun splitCommandLine(line: String): List<String> {
        // Example: echo "a b" 'c\d' e\ f gives [echo, a b, c\d, e f].
        val arguments = mutableListOf<String>()
        val current = StringBuilder()
        // started marks an argument as begun even when it is empty, so "" yields an empty
        // argument.
        var started = false
        var quote: Char? = null
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                quote == '\'' -> if (c == '\'') quote = null else current.append(c)
                // A trailing backslash has no next character and falls through to be kept as is.
                c == '\\' && i + 1 < line.length && (quote == null || line[i + 1] in "\"'`") -> { current.append(line[++i]); started = true }
                quote == '"' -> if (c == '"') quote = null else current.append(c)
                c == '"' || c == '\'' -> { quote = c; started = true }
                // Runs of blanks make no empty arguments.
                c.isWhitespace() -> if (started) { arguments += current.toString(); current.clear(); started = false }
                else -> { current.append(c); started = true }
            }
            i++
        }
        // An unclosed quote is not an error: what was read becomes the last argument.
        if (started) arguments += current.toString()
        return arguments
    }
}
