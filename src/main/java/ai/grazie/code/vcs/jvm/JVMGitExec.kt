/*
 * Runs git as a child process in the given repository directory on the IO dispatcher and returns
 * its combined stdout and stderr, either as text decoded with the platform default charset or as
 * raw bytes. Both functions read the output in a concurrent coroutine while waiting for exit,
 * throw GitExecutionException on a nonzero exit code, and destroy the process afterwards.
 */
package ai.grazie.code.vcs.jvm

import java.nio.charset.Charset
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/** Executes a Git command and returns the output as a string. */
public suspend fun git(
    vararg arguments: String,
    repositoryRoot: Path,
): String = withContext(Dispatchers.IO) {
    val process = ProcessBuilder("git", *arguments)
        .directory(repositoryRoot.toFile())
        // Merge stdout and stderr into a single stream
        .redirectErrorStream(true)
        .start()

    try {
        // Reading starts before waitFor so the child never blocks on a full output pipe while
        // nothing drains it.
        val outputReader = async(Dispatchers.IO) {
            process.inputStream.bufferedReader(Charset.defaultCharset())
                .use { it.readText() }
        }

        val exitCode = process.waitFor()
        val output = outputReader.await()

        if (exitCode != 0) {
            // The failure carries the merged output, so git's error text reaches the caller.
            throw GitExecutionException(arguments.copyOf(), exitCode, output)
        }

        output
    } finally {
        // Runs on success and on any throw, including the nonzero-exit exception.
        process.destroy()
    }
}

/** Executes a Git command and returns the output as a byte array. */
internal suspend fun gitToBytes(
    vararg arguments: String,
    repositoryRoot: Path,
): ByteArray = withContext(Dispatchers.IO) {
    val process = ProcessBuilder("git", *arguments)
        .directory(repositoryRoot.toFile())
        .redirectErrorStream(true)
        .start()

    try {
        val outputReader = async(Dispatchers.IO) {
            process.inputStream.readBytes()
        }

        val exitCode = process.waitFor()

        if (exitCode != 0) {
            // This exception carries no output, and the reader is never awaited on this path.
            throw GitExecutionException(arguments.copyOf(), exitCode)
        }

        outputReader.await()
    } finally {
        process.destroy()
    }
}
