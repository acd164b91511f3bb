package ai.grazie.model.llm.bdg

/** What a number of tokens cost. */
public data class LLMBudget<T>(val price: T, val tokens: Int)
