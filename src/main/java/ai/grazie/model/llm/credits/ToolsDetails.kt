/*
 * Serializable record of optional server tool prices for web fetch, web search and XSearch, plus
 * an amount.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

/**
 * Omitted prices deserialize as null, and a missing amount deserializes as 0.0.
 */
@Serializable
public data class ToolsDetails(
    public val serverToolWebFetchPrice: Double? = null,
    public val serverToolWebSearchPrice: Double? = null,
    public val serverToolXSearchPrice: Double? = null,
    public val amount: Double = 0.0,
)
