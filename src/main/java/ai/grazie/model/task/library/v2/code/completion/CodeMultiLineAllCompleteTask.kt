/*
 * Defines the multi-line code completion task: its name, two deprecated tags, a two-attribute text
 * schema, and two builders that turn a prefix and suffix into a TaskCall. The builders share the
 * same name and parameters and differ only in which tag they attach through name.tag(...).
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor

/**
 * Multi-line code completion from a prefix and an optional suffix
 */
public object CodeMultiLineAllCompleteTask : TaskNameDescriptor {
    /**
     * Each builder adds a tag to this name, so the fast and slow calls both point to the same task
     * and differ only by tag.
     */
    override val name: TaskName = TaskName("code-multi-line-all-complete")

    @Deprecated("Use Default tag instead")
    public object Fast: TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("fast")
    }

    @Deprecated("Use Default tag instead")
    public object Slow: TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("slow")
    }

    /**
     * The order of all is prefix then suffix, and each builder adds those same two descriptors.
     */
    public object Schema : TaskSchemaDescriptor {
        public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        public val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")

        override val all: List<AttributeDescriptor.Text> = listOf(prefix, suffix)
    }

    /**
     * The suffix is always added, so a caller who leaves it out still sends a suffix attribute
     * holding the default text. The call carries the deprecated Fast tag.
     */
    public fun fast(prefix: String, suffix: String = ""): TaskCall {
        return TaskCall(name.tag(Fast.tag), TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
        })
    }

    /**
     * Sends the same two parameters as fast and differs only in the Slow tag.
     */
    public fun slow(prefix: String, suffix: String = ""): TaskCall {
        return TaskCall(name.tag(Slow.tag), TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
        })
    }
}
