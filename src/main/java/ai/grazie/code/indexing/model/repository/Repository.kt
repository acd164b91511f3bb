package ai.grazie.code.indexing.model.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Names a repository of a customer (none for a public one). */
@Serializable
sealed interface RepositoryIdentifier {
    val id: String
    /**
     * Null for a repository with no customer.
     */
    val customerCode: String?
}

/**
 * The serial name fixes this subtype's tag in polymorphic form, so renaming the class keeps the
 * encoding.
 */
@Serializable
@SerialName("Repository")
data class Repository(override val id: String, override val customerCode: String?) : RepositoryIdentifier

/** Where a repository is hosted. */
@Serializable
enum class RepositorySource { GITHUB, SPACE }

/** A repository outside the gateway's customers, by its clone URL. */
@Serializable
data class ExternalRepository(val url: String)
