/*
 * Declares the one-line text completion task, with a single context attribute and two stable tags,
 * grazie-always and grazie-moderate, grouped under Grazie. Params is a second way to supply the
 * context, as a TaskParameters subclass that is serialized through TaskParameters.Serializer.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
@Suppress("DEPRECATION")
public object TextOneLineCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-one-line-complete")

    public object Schema : TaskSchemaDescriptor {
        public val context: AttributeDescriptor.Text = AttributeDescriptor.Text("context")

        override val all: List<AttributeDescriptor.Text> = listOf(context)
    }

    @Serializable(TaskParameters.Serializer::class)
    @Deprecated("Use schema with task builder")
    public class Params(public val context: String) : TaskParameters() {
        /**
         * Builds a new Attributes on every read. The literal key context matches the name given to
         * Schema.context, so both ways of supplying the text produce the same attribute.
         */
        override val attributes: Attributes
            get() = Attributes.build {
                text("context", context)
            }
    }

    /**
     * No builder function here uses these tags.
     */
    public object Grazie {
        public object Always : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("grazie-always")
        }

        public object Moderate : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("grazie-moderate")
        }
    }
}
