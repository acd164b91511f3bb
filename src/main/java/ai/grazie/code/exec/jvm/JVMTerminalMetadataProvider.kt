/*
 * Reports the shell named by the SHELL environment variable and treats an unset or blank value as
 * unknown.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.TerminalMetadataProvider
import java.nio.file.Path

object JVMTerminalMetadataProvider : TerminalMetadataProvider<Path> {
    override fun shell(): String? = System.getenv("SHELL")?.takeIf { it.isNotBlank() }
}
