package ai.grazie.code.exec.model

import kotlin.time.Duration

/**
 * Path is a type parameter for the directory type. The JVM provider uses java.nio.file.Path.
 */
interface TerminalExecutionProvider<Path> {
    data class ExecutionResult(val output: String, val error: String, val exitCode: Int)

    /**
     * Runs command with the extra environment, in path when given; a command still running after
     * timeout is killed.
     */
    suspend fun execute(command: String, environment: Map<String, String>, path: Path?, timeout: Duration): ExecutionResult
}
