/*
 * Lists the names a file imports, for files the provider applies to.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface ImportsProvider<Path> {
    suspend fun isApplicable(path: Path): Boolean

    suspend fun collectImports(path: Path): Flow<ImportedQualifiedName>
}
