package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Money

/** A model's prices: one per context token, one per generated token. */
public class LLMPerTokenPricing<T : Money<T>>(public val context: Rate<T>, public val generation: Rate<T>) {
    public class Rate<T : Money<T>>(public val perToken: T) {
        /**
         * Linear in tokens: for example, 0.5 credits per token times 200 tokens is 100 credits.
         */
        public fun estimate(tokens: Int): T = perToken * tokens
    }
}
