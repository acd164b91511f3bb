/*
 * Commit message split into subject and body, plus author and time.
 */
package ai.grazie.code.vcs.model

import kotlin.time.Instant

data class GitCommitMeta(
    val subject: String,
    val body: String,
    val author: GitUser,
    val timestamp: Instant,
)
