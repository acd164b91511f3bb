/*
 * Reads the commits in a revision range, with an optional strict mode, and the head commit, which
 * may be null.
 */
package ai.grazie.code.vcs.model

interface GitLogProvider<Path> {
    suspend fun log(range: Pair<String, String>, repositoryRoot: Path, strict: Boolean = false): List<GitCommit>

    suspend fun headCommit(repositoryRoot: Path): GitCommit?
}
