/*
 * Merges several symbol collectors into one, calling each applicable provider in list order and
 * concatenating their symbols, so results keep provider order.
 */
package ai.grazie.code.insight.model

public class ComposedSymbolCollector<Path>(
    private val providers: List<SymbolCollector<Path>>
) : SymbolCollector<Path> {
    public constructor(vararg providers: SymbolCollector<Path>) : this(providers.toList())

    override suspend fun isApplicable(path: Path): Boolean {
        // Stops at the first provider that accepts the path; with no providers this returns false.
        return providers.any { it.isApplicable(path) }
    }

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        return providers
            .filter { it.isApplicable(path) }
            .flatMap {
                // A failing provider contributes no symbols
                try {
                    it.collectSymbols(path)
                } catch (e: Exception) {
                    emptyList()
                }
            }
    }
}
