package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

/** The tokens of one request, read and generated. */
@Serializable
public data class Tokens(public val inputTokens: Int, public val outputTokens: Int)
