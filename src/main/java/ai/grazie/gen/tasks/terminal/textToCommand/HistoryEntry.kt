package ai.grazie.gen.tasks.terminal.textToCommand

/** The terminal tasks share one history entry. */
typealias HistoryEntry = ai.grazie.gen.tasks.terminal.explainCommand.HistoryEntry
