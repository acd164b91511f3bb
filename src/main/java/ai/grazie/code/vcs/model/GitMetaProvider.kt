package ai.grazie.code.vcs.model

interface GitMetaProvider<Path> {
    /**
     * The remotes of the repository at repositoryRoot, each with its name and URL.
     */
    suspend fun remotes(repositoryRoot: Path): List<GitRemote>

    /**
     * The root of the repository containing path, or null when path is not inside one.
     */
    suspend fun getRepositoryRoot(path: Path): Path?

    /**
     * Names of the branches containing the commit hash.
     */
    suspend fun getBranches(repositoryRoot: Path, hash: String, remoteOnly: Boolean = false): Set<String>
}
