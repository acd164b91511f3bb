package ai.grazie.code.exec.model

/**
 * Generic in Path like TerminalExecutionProvider, so one platform's providers share a path type.
 */
interface TerminalMetadataProvider<Path> {
    /**
     * The user's shell, or null when it is not known.
     */
    fun shell(): String?
}
