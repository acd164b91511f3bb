/*
 * Builds a fixed task lookup by identifier: construction collects every id into a set and nests
 * tasks by name, then tag, throwing an error if two tasks share a name/tag pair. Lookups go
 * through get, and contains reuses it.
 */
package ai.grazie.model.task.engine

import ai.grazie.model.task.Task
import ai.grazie.model.task.id
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.name
import ai.grazie.model.task.tag

internal class DefaultTasksRegistry(override val tasks: Iterable<Task>) : TasksRegistry {
    override val ids = tasks.map(Task::id).toSet()

    // Tasks indexed by name, then by tag; each name/tag pair must be unique
    private val groupedAndAssociated = tasks
        .groupBy(Task::name)
        .mapValues { (taskName, tasksInGroupByName) ->
            tasksInGroupByName
                .groupBy(Task::tag)
                .mapValues { (taskKey, tasksInGroupByTag) ->
                    tasksInGroupByTag.singleOrNull()
                        ?: error("More than one task with the same id: $taskName:$taskKey")
                }
        }

    override operator fun get(id: TaskID): Task? {
        // An unknown name returns null straight from get through the lambda's non-local return; an
        // unknown tag gives null from indexing the inner map.
        return groupedAndAssociated
            .getOrElse(id.name) { return null }[id.tag]
    }

    override operator fun contains(id: TaskID): Boolean {
        return get(id) != null
    }
}
