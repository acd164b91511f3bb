package ai.grazie.model.llm.chat.v5

/** The messages of a chat, oldest first. */
public data class LLMChat(val messages: List<LLMChatMessage>)

public data class LLMChatMessage(val role: LLMChatRole, val text: String)

/** Who wrote a chat message; [role] is its name on the wire. */
public enum class LLMChatRole(public val role: String) {
    System("system"),
    User("user"),
    Assistant("assistant"),
}
