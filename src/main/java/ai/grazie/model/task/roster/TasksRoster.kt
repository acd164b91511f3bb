package ai.grazie.model.task.roster

/** The names of the tasks a server runs. */
class TasksRoster(val ids: Set<String>) {
    companion object {
        /**
         * The same as the constructor. The ids are task names as plain strings.
         */
        fun of(ids: Set<String>): TasksRoster = TasksRoster(ids)
    }
}
