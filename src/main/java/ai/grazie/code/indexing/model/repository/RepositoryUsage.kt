/*
 * Serializable record of one repository's size and user count for a customer; its private
 * constructor stops outside code from building instances directly.
 */
package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RepositoryUsage")
public data class RepositoryUsage private constructor(
    val customerCode: String,
    val repoUid: UInt,
    val repoName: String,
    val sizeInKb: Long,
    val users: Long,
) {
    public companion object
}
