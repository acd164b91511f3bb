/*
 * Describes the deprecated code-generate-commit task with its name, an llm-basic tag whose schema
 * has one text attribute called diff, and two ways to build a call. The default function pairs the
 * name with that tag and fills the parameters through the schema descriptor, while the nested
 * Params class writes the same attribute directly.
 */
package ai.grazie.model.task.library.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.Serializable

@Suppress("DeprecatedCallableAddReplaceWith")
@Deprecated("Use VcsGenerateCommitTask")
public object CodeGenerateCommitTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-generate-commit")

    public object LLM {
        @Suppress("DEPRECATION")
        public object Basic : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("llm-basic")

            public object Schema : TaskSchemaDescriptor {
                public val diff: AttributeDescriptor.Text = AttributeDescriptor.Text("diff")

                // Holds diff as the schema's only attribute.
                override val all: List<AttributeDescriptor.Text> = listOf(diff)
            }

            @Deprecated("Use schema with task builder")
            @Serializable(TaskParameters.Serializer::class)
            public class Params(
                    public val diff: String
            ) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    // This key matches the schema descriptor's name, so Params and default produce
                    // the same attribute.
                    text("diff", diff)
                }
            }
        }
    }

    /**
     * For a diff of "x", the call's id is code-generate-commit tagged llm-basic, and its
     * parameters hold diff = "x".
     */
    public fun default(diff: String): TaskCall = TaskCall(name.tag(LLM.Basic.tag), TaskParameters.build {
        add(LLM.Basic.Schema.diff, diff)
    })
}
