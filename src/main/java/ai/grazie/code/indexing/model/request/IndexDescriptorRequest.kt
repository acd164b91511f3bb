package ai.grazie.code.indexing.model.request

import ai.grazie.code.indexing.model.IndexDescriptor

/** A request about one index. */
interface IndexDescriptorRequest {
    /**
     * Every such request targets exactly one index.
     */
    val descriptor: IndexDescriptor
}
