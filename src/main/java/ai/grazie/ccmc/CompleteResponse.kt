/*
 * Serializable, JS-exported completion result: completed text, its metadata, and optional chunks.
 */
package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Because chunks defaults to an empty list, input without that field still deserializes.
 */
@Serializable
@SafeJsExport
public data class CompleteResponse(
    val completion: String,
    val meta: CompletionMeta,
    val chunks: List<String> = emptyList(),
)
