package ai.grazie.model.task.library.v2

import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

/** The tag under which a task's default variant runs. */
object Default : TaskTagDescriptor.Stable {
    /**
     * The tag "default"; paired with a task name, it makes a TaskID.
     */
    override val tag: TaskTag = TaskTag("default")
}
