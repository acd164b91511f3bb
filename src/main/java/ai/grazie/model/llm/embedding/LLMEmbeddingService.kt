package ai.grazie.model.llm.embedding

import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.llm.profile.WithLLMProfile
import ai.grazie.utils.attributes.Attributes

/**
 * API for embeddings of LLM models.
 *
 * Embedding is an array of Doubles
 */
public interface LLMEmbeddingService : WithLLMProfile {

    /**
     * Single-text form kept for older callers; the list form returns one embedding per input text,
     * in the same order.
     */
    @Deprecated("In favor of embed with list")
    public suspend fun embed(
        text: String,
        parameters: Attributes = Attributes.empty,
    ): DoubleTextEmbedding

    /**
     * Calculates embeddings for provided texts.
     *
     * @param text text for embedding evaluation.
     * @param parameters [Attributes] with any additional parameters.
     */
    public suspend fun embed(
        text: List<String>,
        parameters: Attributes = Attributes.empty,
    ): List<DoubleTextEmbedding>
}
