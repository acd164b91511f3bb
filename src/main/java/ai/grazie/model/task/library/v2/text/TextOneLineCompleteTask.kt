/*
 * Builds task calls that complete text one line at a time. The object holds the task name. Each
 * factory method tags that name with one of two stable tags and stores the caller's context under
 * the schema's single text attribute. Both methods send the same parameters, so only the tag
 * differs between them.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor

/**
 * Text One-line completion.
 *
 * A task allowing to complete text one line a time.
 */
object TextOneLineCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-one-line-complete")

    /**
     * The Always tag is attached here and the Moderate tag in the next method.
     */
    fun always(context: String): TaskCall = TaskCall(name.tag(Always.tag), TaskParameters.build {
        add(Schema.context, context)
    })

    fun moderate(context: String): TaskCall = TaskCall(name.tag(Moderate.tag), TaskParameters.build {
        add(Schema.context, context)
    })

    object Schema : TaskSchemaDescriptor {
        val context: AttributeDescriptor.Text = AttributeDescriptor.Text("context")

        // Context is the only attribute, and both factory methods fill it.
        override val all: List<AttributeDescriptor.Text> = listOf(context)
    }

    object Always : TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("always")
    }

    object Moderate : TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("moderate")
    }
}
