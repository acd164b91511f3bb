/*
 * Defines serializable version 1 payloads for a credits exchange: a request pairing a profile with
 * a token count, and a response carrying credits.
 */
package ai.grazie.llm.api.model

import ai.grazie.model.llm.credits.Credits
import ai.grazie.model.llm.credits.Tokens
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

object CreditsModels {
    object V1 {
        @Serializable
        data class Request(
            override var profile: LLMProfileID,

            val tokens: Tokens
        ) : BaseRequest

        @Serializable
        data class Response(
            val credits: Credits
        )
    }
}
