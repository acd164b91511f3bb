/*
 * Serves symbol definitions from a fixed in-memory map from each name to its source positions,
 * exposing both the name set and each name's positions as flows.
 */
package ai.grazie.code.features.resolve

import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

public class LoadedSymbolIndex(
    private val defs: Map<String, List<SourcePosition<Path>>>,
) : DefinitionsProvider<SourcePosition<Path>> {
    override suspend fun getAllDefinedNames(): Flow<String> = defs.keys.asFlow()

    override suspend fun getDefinitions(name: String): Flow<SourcePosition<Path>> {
        // A name with no entry yields an empty flow, not an error.
        return (defs[name] ?: emptyList()).asFlow()
    }
}
