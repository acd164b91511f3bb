package ai.solromex.prompt.llm

import kotlinx.serialization.Serializable

/** A provider of LLMs: its [id] and the name to show. */
@Serializable
public abstract class LLMProvider(public val id: String, public val display: String)
