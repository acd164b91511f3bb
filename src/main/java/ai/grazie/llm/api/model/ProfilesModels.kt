/*
 * Gives each of nine endpoint versions, V1 to V9, its own Response class. All of them share one
 * shape, a single profiles list. Because they are separate types, changing one version's class
 * leaves the others' wire format as it is.
 */
package ai.grazie.llm.api.model

import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

/** The replies of the profile listings, by version: the profiles the caller may use. */
object ProfilesModels {
    /**
     * Each version's Response is a distinct type even where shapes match, so code naming V1
     * decodes only the V1 form.
     */
    object V1 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V2 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V3 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V4 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V5 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V6 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V7 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V8 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }

    object V9 {
        @Serializable
        data class Response(val profiles: List<LLMProfileID>)
    }
}
