/*
 * Coroutine body that freezes the given RepoMap; the scope it receives is unused.
 */
package ai.grazie.code.features.cli

import ai.jetbrains.code.features.repomap.RepoMap
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class RepoMapOnAllReferencesEvalCommandRunClosure1x1x1x1(private val repoMap: RepoMap<Path, *>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repoMap.freeze()
    }
}
