/*
 * Carries a named function's result as a chat message, serialized under the name
 * "function_response_message".
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
@SerialName("function_response_message")
data class TasksChatFunctionResponseMessage(
    val functionName: String,
    val result: String,
) : TasksChatMessage() {
    /**
     * Declared in the body, so role stays fixed and, unlike functionName and result, is left out
     * of equals, hashCode and copy.
     */
    override val role: TasksChatRole = TasksChatRole.FunctionResponse
}
