// Stand-in for the outside prompt library's messages (ai.solromex.prompt.message).
package ai.solromex.prompt.message

sealed interface Message {
    val content: String

    data class Assistant(override val content: String) : Message

    sealed interface Tool : Message {
        data class Call(val id: String?, val tool: String, override val content: String) : Tool
    }
}
