package ai.grazie.gen.tasks.terminal.predictNextCommand

/** The terminal tasks share one history entry. */
typealias HistoryEntry = ai.grazie.gen.tasks.terminal.explainCommand.HistoryEntry
