/*
 * Defines a serializable version 1 request whose list of profile IDs is optional and defaults to
 * null when omitted.
 */
package ai.grazie.llm.api.model

import kotlinx.serialization.Serializable

object ScriptsModels {
    object V1 {
        @Serializable
        data class Request(
            val profileIds: List<String>? = null
        )
    }
}
