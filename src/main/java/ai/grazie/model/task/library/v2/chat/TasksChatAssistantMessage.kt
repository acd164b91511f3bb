package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Assistant message
 *
 * @property content The content of the message.
 * @property role Always set to `TasksChatRole.Assistant`.
 */
@TaskJsExport
@Serializable
@SerialName("assistant_message")
data class TasksChatAssistantMessage(
    val content: String,
) : TasksChatMessage() {
    /**
     * Declared in the body rather than the constructor, so callers cannot set it;
     * kotlinx.serialization omits it from output by default, and the "assistant_message" serial
     * name identifies the type.
     */
    override val role: TasksChatRole = TasksChatRole.Assistant
}
