/*
 * A named git remote and the URL it points to.
 */
package ai.grazie.code.vcs.model

data class GitRemote(val name: String, val url: String)
