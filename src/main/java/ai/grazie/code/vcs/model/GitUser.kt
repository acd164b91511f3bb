/*
 * A git user identity: a name and an email address.
 */
package ai.grazie.code.vcs.model

data class GitUser(val name: String, val email: String)
