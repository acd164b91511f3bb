/*
 * Lists the symbols defined in a file, with their offsets.
 */
package ai.grazie.code.insight.model

interface SymbolCollector<Path> {
    suspend fun isApplicable(path: Path): Boolean

    suspend fun collectSymbols(path: Path): List<SymbolDefinition>
}
