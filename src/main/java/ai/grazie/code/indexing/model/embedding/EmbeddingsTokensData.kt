/*
 * Serializable token-usage record whose count is stored under the input_tokens key when
 * serialized.
 */
package ai.grazie.code.indexing.model.embedding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmbeddingsTokensData(
    @SerialName("input_tokens")
    val inputTokens: Int,
)
