/*
 * Defines the serializable search filters: a branch filter with an optional default branch and
 * strict flag, or a single revision, tagged "branch" or "revision".
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface SearchFilter {
    @Serializable
    @SerialName("branch")
    data class BranchFilter(val branch: String, val defaultBranch: String? = null, val strict: Boolean = false) : SearchFilter

    @Serializable
    @SerialName("revision")
    data class RevisionFilter(val revision: String) : SearchFilter
}
