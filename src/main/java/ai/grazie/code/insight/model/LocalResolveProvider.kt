package ai.grazie.code.insight.model

/**
 * Resolves a reference within its own file only.
 */
interface LocalResolveProvider<Path, Reference> {
    suspend fun isApplicable(path: Path): Boolean

    /**
     * A list, because a reference may resolve to several positions or to none.
     */
    suspend fun resolve(path: Path, reference: Reference): List<SourcePosition<Path>>
}
