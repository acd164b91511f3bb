package ai.grazie.code.insight.model

/**
 * A symbol name defined at an offset of its file.
 */
data class SymbolDefinition(val name: String, val offset: Int)
