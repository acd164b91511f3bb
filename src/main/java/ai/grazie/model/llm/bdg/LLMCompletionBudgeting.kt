/*
 * Prices plain-text prompts and streamed replies: the counter gives token counts and the per-token
 * pricing turns them into money, returned with the count.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Money

@Deprecated("Use LLMChatAccountant instead")
public class LLMCompletionBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter,
) {
    @Deprecated("Use context(List<String>) instead", ReplaceWith("context(listOf(prefix))"))
    public fun context(prefix: String): LLMBudget<T> = context(listOf(prefix))

    public fun context(texts: List<String>): LLMBudget<T> {
        // Counts all texts together in a plain, non-suspending call with no config.
        val tokens = counter.count(texts)
        val price = pricing.context.estimate(tokens)

        return LLMBudget(price, tokens)
    }

    public suspend fun generation(input: LLMStreamData): LLMBudget<T> {
        val tokens = counter.countGenerationTokens(input)
        val price = estimate(tokens)

        return LLMBudget(price, tokens)
    }

    public fun estimate(tokens: Int): T = pricing.generation.estimate(tokens)
}
