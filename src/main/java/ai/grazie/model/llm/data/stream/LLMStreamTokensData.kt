package ai.grazie.model.llm.data.stream

/**
 * A message containing information about tokens used in the request and response.
 */
public data class LLMStreamTokensData(
  val outputTokens: Int,
  val inputTokens: Int,
) : LLMStreamMetaData() {
  /**
   * Sums both counters independently, e.g. (3 out, 10 in) + (5 out, 2 in) gives (8 out, 12 in);
   * Int addition can overflow silently.
   */
  public operator fun plus(other: LLMStreamTokensData): LLMStreamTokensData {
    return LLMStreamTokensData(
      outputTokens = this.outputTokens + other.outputTokens,
      inputTokens = this.inputTokens + other.inputTokens
    )
  }
}
