/*
 * Prices a chat request and its streamed reply. The token counter measures each one, and the
 * per-token pricing turns that count into money. Both are returned together as a budget.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Money

@Deprecated("Use LLMChatAccountant instead")
public class LLMChatBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter,
) {
    public suspend fun context(
        input: LLMChat,
        config: LLMConfig = LLMConfig.default()
    ): LLMBudget<T> {
        val tokens = counter.countContextTokens(input, config)
        // Context tokens use the context rate, while generation and estimate use the generation
        // rate.
        val price = pricing.context.estimate(tokens)

        return LLMBudget(price, tokens)
    }

    public suspend fun generation(input: LLMStreamData): LLMBudget<T> {
        val tokens = counter.countGenerationTokens(input)
        val price = estimate(tokens)

        return LLMBudget(price, tokens)
    }

    public fun estimate(tokens: Int): T = pricing.generation.estimate(tokens)
    /**
     * Prices a known context token count without counting a chat.
     */
    public fun estimateContext(tokens: Int): T = pricing.context.estimate(tokens)
}
