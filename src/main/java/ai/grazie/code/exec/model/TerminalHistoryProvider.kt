package ai.grazie.code.exec.model

/**
 * Implementations supply recorded commands; a non-zero exit code marks an entry as an error,
 * whatever the error text holds.
 */
interface TerminalHistoryProvider {

    /**
     * Represents a single history entry in the terminal session.
     */
    data class HistoryEntry(val command: String, val output: String, val error: String, val code: Int) {

        /**
         * Returns true if the command entry is an error.
         *
         * @return A boolean value indicating whether the command entry is an error.
         */
        val isError: Boolean = code != 0
    }

    /**
     * Returns a list of history entries.
     *
     * @param maxEntries The maximum number of history entries to retrieve.
     * @return a list of history entries
     */
    fun history(maxEntries: Int? = null): List<HistoryEntry>
}
