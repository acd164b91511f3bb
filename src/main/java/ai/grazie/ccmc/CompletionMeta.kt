package ai.grazie.ccmc

import kotlinx.serialization.Serializable

/** About a completion: the model that made it, when known. */
@Serializable
data class CompletionMeta(val model: String? = null)
