/*
 * Holds the prices of one model call in a single money type T. Only input and output prices are
 * required.
 */
package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Money

/**
 * Optional prices default to null, and the totals skip a null price rather than count it as an
 * amount.
 */
data class BudgetInfo<T : Money<T>>(
    val inputPrice: T,
    val outputPrice: T,
    val cacheReadPrice: T? = null,
    val cacheWritePrice: T? = null,
    val thinkingPrice: T? = null,
    val cacheWriteEphemeral5mPrice: T? = null,
    val cacheWriteEphemeral1hPrice: T? = null,
    val serverToolWebFetchPrice: T? = null,
    val serverToolWebSearchPrice: T? = null,
    val serverToolXSearchPrice: T? = null,
    val extendedPricingApplied: Boolean = false,
)
