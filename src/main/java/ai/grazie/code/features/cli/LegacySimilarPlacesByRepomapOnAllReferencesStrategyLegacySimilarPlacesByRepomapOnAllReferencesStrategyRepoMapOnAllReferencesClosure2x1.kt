/*
 * A suspending function object that builds a RepoMap over all references in a workspace snapshot
 * within the given coroutine scope.
 */
package ai.grazie.code.features.cli

import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.WorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class LegacySimilarPlacesByRepomapOnAllReferencesStrategyLegacySimilarPlacesByRepomapOnAllReferencesStrategyRepoMapOnAllReferencesClosure2x1(
  private val snapshotDelegate: Lazy<WorkspaceSnapshot>,
) : suspend (CoroutineScope) -> RepoMap<Path, SyntaxNode> {
  override suspend fun invoke(scope: CoroutineScope): RepoMap<Path, SyntaxNode> {
    // The snapshot is lazy, so it is only resolved the first time invoke runs.
    val snapshot = snapshotDelegate.value
    // The map is frozen before it is returned, so callers get it only after freeze has run.
    return buildRepoMapOnAllReferences(snapshot, scope).also { it.freeze() }
  }
}
