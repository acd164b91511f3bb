/*
 * Serializable request pairing a required prefix and optional suffix with a Context.
 */
package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Suffix has a null default, so input may omit it.
 */
@Serializable
@SafeJsExport
data class CompleteRequest(
    val prefix: String,
    val suffix: String? = null,
    val context: Context,
)
