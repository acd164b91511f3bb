package ai.grazie.code.insight.model

/**
 * An imported name split into its qualifier segments; name is null for a star import.
 */
data class ImportedQualifiedName(val source: List<String>, val name: String?)
