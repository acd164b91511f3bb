package ai.grazie.code.vcs.model

/**
 * A commit of the repository at repositoryRoot.
 */
data class GitRef<Path>(val repositoryRoot: Path, val commit: GitCommit)
