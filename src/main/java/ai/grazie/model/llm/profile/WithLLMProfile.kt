/*
 * Gives a service its profile; the deprecated id getter reads profile.id on each access.
 */
package ai.grazie.model.llm.profile

interface WithLLMProfile {

    val profile: LLMProfile

    @Deprecated(
        message = "Use profile.id",
        replaceWith = ReplaceWith("profile.id")
    )
    val id: LLMProfileID
        get() = profile.id
}
