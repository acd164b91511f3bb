package ai.grazie.model.task.id

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class TaskName(val name: String) {
    /**
     * For example, TaskName("code-one-line-complete").tag(TaskTag("jet-kt-default")) gives that
     * task's Kotlin TaskID.
     */
    fun tag(tag: TaskTag): TaskID = TaskID(this, tag)
}

@Serializable
@JvmInline
value class TaskTag(val name: String)

/** A task is addressed by its name and one of its tags. */
@Serializable
data class TaskID(val name: TaskName, val tag: TaskTag)

interface TaskNameDescriptor {
    val name: TaskName
}

interface TaskTagDescriptor {
    val tag: TaskTag

    /**
     * Stable and Experimental only mark a tag; neither adds any members.
     */
    interface Stable : TaskTagDescriptor
    interface Experimental : TaskTagDescriptor
}

/** The attributes a task accepts. */
interface TaskSchemaDescriptor {
    val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>>
}
