package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

/** The messages of a chat, oldest first. */
public data class LLMChat(val messages: List<LLMChatMessage>)

public data class LLMChatMessage(val role: LLMChatRole, val text: String)

/** Who wrote a chat message; [role] is its name on the wire. */
public enum class LLMChatRole(public val role: String) {
    /**
     * Constant names are capitalised while role is lower case. What goes on the wire is role, not
     * the enum name.
     */
    System("system"),
    User("user"),
    Assistant("assistant"),
}

/** A chat to continue, for [prompt], with request [parameters]. */
public data class LLMChatRequest(val prompt: LLMPromptID, val chat: LLMChat, val parameters: Attributes = Attributes.empty)
