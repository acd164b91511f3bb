package ai.grazie.code.indexing.model.indexJob

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import kotlinx.serialization.Serializable

/** A scheduled indexing of one repository revision into one index. */
@Serializable
data class IndexJob(
    val id: String,
    val repository: RepositoryExtended,
    val descriptor: IndexDescriptor,
    val status: IndexJobStatus,
    val revision: String? = null,
)

/**
 * Serialized by constant name, so renaming a constant changes the encoded value.
 */
@Serializable
enum class IndexJobStatus { SCHEDULED, RUNNING, COMPLETED, FAILED }

/** The order a job listing comes in. */
@Serializable
enum class IndexJobOrderBy { ID }
