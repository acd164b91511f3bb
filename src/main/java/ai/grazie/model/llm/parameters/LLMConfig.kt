package ai.grazie.model.llm.parameters

/** How a chat request is made: the tools offered to the model (their schemas count as context). */
public data class LLMConfig(val tools: List<LLMToolParametersDTO> = emptyList()) {
    public companion object {
        /**
         * The same as LLMConfig(): no tools, so no tool schemas count as context.
         */
        public fun default(): LLMConfig = LLMConfig()
    }
}
