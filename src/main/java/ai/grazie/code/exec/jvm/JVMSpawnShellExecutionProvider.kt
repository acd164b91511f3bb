/*
 * Runs a command through a platform shell: the command is escaped, wrapped in double quotes after
 * the shell and its command flag, and the resulting line goes to
 * JVMSpawnProcessExecutionProvider.execute with the same environment, path and timeout.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS
import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import java.nio.file.Path
import kotlin.time.Duration

public class JVMSpawnShellExecutionProvider(
    shell: String? = null,
    metadata: TerminalMetadataProvider<*> = JVMTerminalMetadataProvider,
    device: DeviceMetadataProvider = JVMDeviceMetadataProvider
) : TerminalExecutionProvider<Path> {
    /**
     * The shell is chosen in this order: the constructor argument, then metadata.shell(), then an
     * OS default.
     */
    public val shell: String = shell ?: metadata.shell() ?: when (device.os()) {
        DeviceOS.WINDOWS -> "cmd.exe"
        else -> "/bin/sh"
    }

    private val suffix: String = when (device.os()) {
        DeviceOS.WINDOWS -> "/C"
        else -> "-c"
    }

    private fun escape(command: String): String {
        // Each quote or backtick gets a backslash before it, so a"b becomes a\"b.
        return command.replace("\"", "\\\"").replace("'", "\\'").replace("`", "\\`"); // Escape quotes and backticks
    }

    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        path: Path?,
        timeout: Duration
    ): TerminalExecutionProvider.ExecutionResult {
        val escapedCommand = escape(command)
        // On a non-Windows device with the default shell, echo hi becomes /bin/sh -c "echo hi".
        return JVMSpawnProcessExecutionProvider.execute("${this.shell} ${this.suffix} \"$escapedCommand\"", environment, path, timeout)
    }

    public companion object {
        public val DEFAULT: JVMSpawnShellExecutionProvider = JVMSpawnShellExecutionProvider()
    }
}
