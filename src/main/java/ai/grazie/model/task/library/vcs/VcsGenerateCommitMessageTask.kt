/*
 * Builds calls that generate a commit message from a diff, some text and an optional instruction.
 * The nested LLM.IJ.Slow objects supply both the tag and the schema. default() tags the task name
 * with Slow.Default's tag and adds all three Slow.Schema attributes to the parameters.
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

@Deprecated(message = "Replace with V2 task descriptor")
object VcsGenerateCommitMessageTask: TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-commit-message")

    object LLM {
        object IJ {
            object Slow : TaskTagDescriptor.Stable {
                /**
                 * This holds the same string as Default.tag, so both name one tag, and default()
                 * reads Default.tag.
                 */
                @Deprecated("Use Default.tag", ReplaceWith("Default.tag"))
                override val tag: TaskTag = TaskTag("llm-ij-slow-default")

                object Default : TaskTagDescriptor.Stable {
                    override val tag: TaskTag = TaskTag("llm-ij-slow-default")
                }

                /**
                 * Diff is a required text attribute, while text and instruction are optional.
                 */
                object Schema : TaskSchemaDescriptor {
                    val diff = AttributeDescriptor.Text("diff")
                    val text = AttributeDescriptor.OptText("text")
                    val instruction = AttributeDescriptor.OptText("instruction")

                    override val all = listOf(
                        diff, text, instruction
                    )
                }
            }
        }
    }

    /**
     * Text is non-null here even though its attribute is optional, and instruction may be left
     * out.
     */
    fun default(
        diff: String,
        text: String,
        instruction: String? = null
    ): TaskCall = TaskCall(name.tag(LLM.IJ.Slow.Default.tag), TaskParameters.build {
        add(LLM.IJ.Slow.Schema.diff, diff)
        add(LLM.IJ.Slow.Schema.text, text)
        // Instruction is passed as given, null included, which matches its optional descriptor.
        add(LLM.IJ.Slow.Schema.instruction, instruction)
    })
}
