/*
 * Serializable Context variant carrying a commit diff, with optional history and branch.
 */
package ai.grazie.ccmc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing history or branch decodes as null.
 */
@Serializable
@SerialName("commit")
class CommitContext(
    val diff: String,
    val history: List<String>? = null,
    val branch: String? = null
) : Context
