package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Function call result
 *
 * @property content The content of the message, e.g. function call result.
 * @property role Always set to `TasksChatRole.FunctionCall`.
 */
@TaskJsExport
@Serializable
@SerialName("function_call_message")
data class TasksChatFunctionCallMessage(
    val functionName: String,
    val content: String,
) : TasksChatMessage() {
    /**
     * Fixed in the body, not passed in, so every instance reports FunctionCall; the
     * "function_call_message" serial name distinguishes it when serialized, with functionName
     * carried alongside content.
     */
    override val role: TasksChatRole = TasksChatRole.FunctionCall
}
