/*
 * Serializable result that pairs a list of text embeddings with the input-token usage data.
 */
package ai.grazie.code.indexing.model.embedding

import ai.grazie.emb.DoubleTextEmbedding
import kotlinx.serialization.Serializable

@Serializable
data class Embeddings(
    val embeddings: List<DoubleTextEmbedding>,
    val tokens: EmbeddingsTokensData
)
