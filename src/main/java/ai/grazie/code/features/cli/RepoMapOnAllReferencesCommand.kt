/*
 * Supplies the map-building step of the "repomap-on-references" command. It snapshots the project
 * workspace, skipping paths that match the Java or Kotlin ignore patterns, then builds a RepoMap
 * over all references within the caller's coroutine scope.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

class RepoMapOnAllReferencesCommand : RepoMapCommand("repomap-on-references") {
    override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
        // Only the Java and Kotlin ignore patterns are combined here
        val pathsToIgnore = Regex(listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(${it.pattern})" })
        val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
        return buildRepoMapOnAllReferences(snapshot, cs)
    }
}
