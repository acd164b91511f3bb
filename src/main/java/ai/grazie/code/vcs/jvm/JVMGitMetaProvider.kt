/*
 * Collects git metadata for a repository by calling git(...) with subcommand arguments and parsing
 * the returned text. No state is kept between calls. getRepositoryRoot and getBranches turn a
 * GitExecutionException into null or an empty set.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitMetaProvider
import ai.grazie.code.vcs.model.GitRemote
import java.nio.file.Path

object JVMGitMetaProvider : GitMetaProvider<Path> {
    override suspend fun remotes(repositoryRoot: Path): List<GitRemote> {
        return git("remote", "-v", repositoryRoot = repositoryRoot)
            .lines()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val parts = line.split(Regex("\\s+"), 3)
                // Each remote is listed once with "(fetch)" and once with "(push)", so keeping
                // only fetch lines and then applying distinct() gives one GitRemote per name and
                // URL. The split limit of 3 keeps the marker in the third part, e.g. "origin url
                // (fetch)".
                if (parts.size >= 2 && parts[2].contains("(fetch)")) GitRemote(parts[0], parts[1])
                else null
            }
            .distinct()
    }

    override suspend fun getRepositoryRoot(path: Path): Path? = try {
        // trim() strips the trailing newline from the output before it becomes a Path.
        Path.of(git("rev-parse", "--show-toplevel", repositoryRoot = path).trim())
    } catch (_: GitExecutionException) {
        null
    }

    override suspend fun getBranches(repositoryRoot: Path, hash: String, remoteOnly: Boolean): Set<String> {
        val stdout = try {
            // remoteOnly picks "-r" to list only remote-tracking branches; otherwise "-a" lists
            // local and remote ones.
            git("branch", if (remoteOnly) "-r" else "-a", "--contains", hash, repositoryRoot = repositoryRoot)
        } catch (e: GitExecutionException) {
            // A failing command, for example for an unknown hash, yields no branches rather than
            // an error.
            return emptySet()
        }

        return stdout.lines().mapNotNullTo(HashSet()) {
            // Taking the last space-separated token drops the "* " current-branch marker and the
            // "-> target" part of symbolic refs.
            // A detached HEAD is listed as "(HEAD detached ...)" and names no branch.
            it.trim().removePrefix("* ").takeUnless { it.startsWith("(") }
                ?.substringAfterLast(" ")?.takeIf { it.isNotBlank() }
        }
    }
}
