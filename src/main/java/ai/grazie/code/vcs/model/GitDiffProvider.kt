/*
 * Generic diff and file-state queries over a repository, with both the path and the diff result
 * types chosen by the implementation. The three diff overloads take a GitRef, an explicit revision
 * pair, or just a root with an onlyCached flag. Each defaults to an empty path list and to
 * ignoring whitespace.
 */
package ai.grazie.code.vcs.model

interface GitDiffProvider<Path, Diff> {
    suspend fun diff(
        ref: GitRef<Path>,
        paths: List<String> = emptyList(),
        ignoreWhitespace: Boolean = true,
    ): Diff

    suspend fun diff(
        repositoryRoot: Path,
        range: Pair<String, String>,
        paths: List<String> = emptyList(),
        ignoreWhitespace: Boolean = true,
    ): Diff

    suspend fun diff(
        repositoryRoot: Path,
        paths: List<String> = emptyList(),
        ignoreWhitespace: Boolean = true,
        onlyCached: Boolean = true,
    ): Diff

    suspend fun getContentsAtRevision(
        repositoryRoot: Path,
        revision: String,
        relativePath: GitRelativePath<Path>,
        ignoreWhitespace: Boolean = true,
    ): String?

    suspend fun getUntracked(
        repositoryRoot: Path,
        excludeStandard: Boolean = true,
    ): Set<GitRelativePath<Path>>

    suspend fun localChanges(repositoryRoot: Path): GitFilesChangeSet<Path>
}
