/*
 * Serializable record of a dependency's version and revision, in which only path may be null.
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

@Serializable
public data class DependencyDetails(
    val dependency: String,
    val version: String,
    val revision: String,
    val path: String?,
) {
    public companion object
}
