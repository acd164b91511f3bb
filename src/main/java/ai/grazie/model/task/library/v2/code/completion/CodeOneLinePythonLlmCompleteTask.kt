/*
 * Defines the one-line Python completion task: its name, one text attribute called context, and
 * several model tags, some grouped under nested namespace objects. Each builder puts the context
 * into a TaskCall and tags the task name with one of those tags. The six builders differ only in
 * the tag they use. All are marked experimental, including the one that uses the shared Default
 * tag.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.task.annotation.ExperimentalTask
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

/**
 * One-line Python code completion by a language model
 */
public object CodeOneLinePythonLlmCompleteTask : TaskNameDescriptor {
    /**
     * Every builder tags this single name, so every call targets this one task, and the tag picks
     * the variant.
     */
    override val name: TaskName = TaskName("code-one-line-python-llm-complete")

    @ExperimentalTask
    public object Replit: TaskTagDescriptor.Experimental {
        override val tag: TaskTag = TaskTag("replit")
    }

    @ExperimentalTask
    public object StarCoder: TaskTagDescriptor.Experimental {
        override val tag: TaskTag = TaskTag("starcoder")
    }

    /**
     * LLAMA and Code are plain namespaces that do not implement any descriptor. Only the three
     * size objects inside them are tags.
     */
    public object LLAMA {
        public object Code {
            @ExperimentalTask
            public object Small: TaskTagDescriptor.Experimental {
                override val tag: TaskTag = TaskTag("codellama-7b")
            }

            @ExperimentalTask
            public object Medium: TaskTagDescriptor.Experimental {
                override val tag: TaskTag = TaskTag("codellama-13b")
            }

            @ExperimentalTask
            public object Large: TaskTagDescriptor.Experimental {
                override val tag: TaskTag = TaskTag("codellama-70b-instruct")
            }
        }
    }

    /**
     * There is one attribute, and all lists only context, which matches the single parameter each
     * builder adds.
     */
    public object Schema : TaskSchemaDescriptor {
        public val context: AttributeDescriptor.Text = AttributeDescriptor.Text("context")

        override val all: List<AttributeDescriptor.Text> = listOf(context)
    }

    /**
     * Uses the Default tag imported from the v2 library package instead of a tag declared in this
     * object.
     */
    @ExperimentalTask
    public fun default(context: String): TaskCall {
        return TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }

    /**
     * Same context parameter, tagged with Replit.
     */
    @ExperimentalTask
    public fun replit(context: String): TaskCall {
        return TaskCall(name.tag(Replit.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }

    /**
     * Same context parameter, tagged with StarCoder.
     */
    @ExperimentalTask
    public fun starcoder(context: String): TaskCall {
        return TaskCall(name.tag(StarCoder.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }

    /**
     * This builder and the two below it map to the Small, Medium and Large tags under LLAMA.Code.
     */
    @ExperimentalTask
    public fun llamaSmall(context: String): TaskCall {
        return TaskCall(name.tag(LLAMA.Code.Small.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }

    @ExperimentalTask
    public fun llamaMedium(context: String): TaskCall {
        return TaskCall(name.tag(LLAMA.Code.Medium.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }

    /**
     * Unlike the Small and Medium tag strings, the Large tag string ends in "instruct".
     */
    @ExperimentalTask
    public fun llamaLarge(context: String): TaskCall {
        return TaskCall(name.tag(LLAMA.Code.Large.tag), TaskParameters.build {
            add(Schema.context, context)
        })
    }
}
