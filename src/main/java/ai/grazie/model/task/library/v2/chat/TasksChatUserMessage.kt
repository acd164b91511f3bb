/*
 * Defines a serializable chat message holding user-written text, tagged "user_message" when
 * serialized polymorphically.
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
@SerialName("user_message")
public data class TasksChatUserMessage(
    public val content: String
) : TasksChatMessage() {
    /**
     * The role is fixed to User and cannot be set through the constructor.
     */
    override val role: TasksChatRole = TasksChatRole.User
}
