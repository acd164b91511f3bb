package ai.grazie.emb

import kotlinx.serialization.Serializable

/** The embedding vector of one text; written as the plain list of its values. */
@Serializable
@JvmInline
public value class DoubleTextEmbedding(public val values: List<Double>)
