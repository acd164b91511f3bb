/*
 * A commit, named by its hash, with its metadata.
 */
package ai.grazie.code.vcs.model

data class GitCommit(val hash: String, val meta: GitCommitMeta)
