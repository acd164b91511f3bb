/*
 * Serializable repository record that adds the repository's origin and its ID on that origin, and
 * can turn back into a plain Repository.
 */
package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RepositoryExtended")
data class RepositoryExtended(
    override val id: String,
    override val customerCode: String?,
    val source: RepositorySource,
    val sourceId: String
) : RepositoryIdentifier {
    fun asRepository() = Repository(id = id, customerCode = customerCode)
}
