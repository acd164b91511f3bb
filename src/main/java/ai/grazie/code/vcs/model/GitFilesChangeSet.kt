package ai.grazie.code.vcs.model

/**
 * Files a diff adds, deletes or modifies; a rename counts as a deletion plus an addition.
 */
data class GitFilesChangeSet<Path>(
    val added: Set<GitRelativePath<Path>>,
    val deleted: Set<GitRelativePath<Path>>,
    val modified: Set<GitRelativePath<Path>>,
)
