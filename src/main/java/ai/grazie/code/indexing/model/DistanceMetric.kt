/*
 * Serializable enumeration of the vector distance metrics used by the indexing model.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
enum class DistanceMetric {
    Cosine,
    Hamming,
    InnerProduct,
    L2Squared,
}
