/*
 * Builds the older commit-generation call from a diff alone. default() tags the task name with
 * LLM.Basic's tag and stores the diff under Basic.Schema's single text attribute.
 */
package ai.grazie.model.task.library.vcs

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor

@Deprecated(message = "Use VcsGenerateCommitMessageTask instead")
object VcsGenerateCommitTask : TaskNameDescriptor {
    override val name = TaskName("vcs-generate-commit")

    object LLM {
        object Basic : TaskTagDescriptor.Stable {
            override val tag = TaskTag("llm-basic")

            object Schema : TaskSchemaDescriptor {
                val diff = AttributeDescriptor.Text("diff")

                // Diff is the only attribute, so a call carries nothing but the diff.
                override val all: List<AttributeDescriptor.Text> = listOf(
                    diff
                )
            }
        }
    }

    /**
     * Unlike the commit-message task, there is no text or instruction to supply here.
     */
    fun default(diff: String): TaskCall = TaskCall(name.tag(LLM.Basic.tag), TaskParameters.build {
        add(LLM.Basic.Schema.diff, diff)
    })
}
