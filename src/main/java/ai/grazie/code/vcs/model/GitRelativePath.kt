package ai.grazie.code.vcs.model

/**
 * A path as git prints it: relative to the repository root, with forward slashes.
 */
data class GitRelativePath<Path>(val path: String)
