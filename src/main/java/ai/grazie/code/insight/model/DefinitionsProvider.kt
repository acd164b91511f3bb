package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

/**
 * Definitions of symbols looked up by name.
 */
interface DefinitionsProvider<Definition> {
    suspend fun getAllDefinedNames(): Flow<String>

    /**
     * Several definitions may share one name.
     */
    suspend fun getDefinitions(name: String): Flow<Definition>
}
