/*
 * Maps a path to the original workspace root that contains it. The path is made absolute and
 * normalized, then compared against the provider's normalized root keys. The first key that is a
 * prefix of the path selects the original root; if no key matches, the result is null.
 */
package ai.grazie.code.files.jvm

import java.nio.file.Path

import kotlin.io.path.absolute

import kotlinx.coroutines.CoroutineScope

/**
 * Finds the original workspace root that contains [path].
 */
internal class JVMWorkspaceProviderFindWorkspaceRootClosure2(
    private val path: Path,
    private val provider: JVMWorkspaceProvider,
) : suspend (CoroutineScope) -> Path? {
    override suspend fun invoke(scope: CoroutineScope): Path? {
        val canonicalPath = path.absolute().normalize()
        // Path.startsWith compares whole name elements, so /a/bc is not under /a/b. If roots are
        // nested, the key that comes first in the map's iteration order wins.
        val normalizedRoot = provider.normalizedToOriginalRoots.keys.firstOrNull {
            canonicalPath.startsWith(it)
        }
        if (normalizedRoot != null) {
            return provider.normalizedToOriginalRoots[normalizedRoot]
        }
        return null
    }
}
