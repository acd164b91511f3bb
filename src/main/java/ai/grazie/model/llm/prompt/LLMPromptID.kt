package ai.grazie.model.llm.prompt

import kotlinx.serialization.Serializable

/** The identifier of the prompt a request is made for (used to tell requests apart in accounting). */
@Serializable
@JvmInline
public value class LLMPromptID(public val id: String)
