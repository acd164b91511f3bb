package ai.grazie.code.features.cli

import ai.grazie.code.insight.model.SourcePosition
import ai.jetbrains.code.features.repomap.RepoMap
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

/**
 * Coroutine body of the `similar-places` prompt command: the RepoMap's places similar to the offset of the file.
 */
internal class RepoMapCommandRunSimilarPlacesClosure1x1x1x1(
    private val repoMap: RepoMap<Path, *>,
    private val path: Path,
    private val offset: Int,
) : suspend (CoroutineScope) -> List<SourcePosition<Path>> {
    /**
     * The scope is ignored, and no place limit is passed here, unlike the strategy's call with
     * placesLimit.
     */
    override suspend fun invoke(scope: CoroutineScope): List<SourcePosition<Path>> = repoMap.findSimilarPlaces(path, offset)
}
