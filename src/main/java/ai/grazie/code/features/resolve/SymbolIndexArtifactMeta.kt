/*
 * Holds the commit string of a symbol index artifact as a kotlinx-serializable value.
 */
package ai.grazie.code.features.resolve

import kotlinx.serialization.Serializable

@Serializable
data class SymbolIndexArtifactMeta(
    val commit: String,
)
