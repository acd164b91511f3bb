/*
 * Holds reference counts from one evaluation, split by how each resolved.
 */
package ai.grazie.code.features.cli

internal data class SymbolNamesEvalMetrics(
    val totalRefs: Int,
    val resolvedPreExistingRefs: Int,
    val resolvedToPatchRefs: Int,
    val unresolvedRefs: Int,
)
