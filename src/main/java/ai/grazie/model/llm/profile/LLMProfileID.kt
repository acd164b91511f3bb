package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable

/** The identifier of an LLM profile; written as its plain string. */
@Serializable
@JvmInline
public value class LLMProfileID(public val ID: String) {
    /**
     * The same value as ID; toString also gives it bare, without a class name.
     */
    public val id: String get() = ID

    override fun toString(): String = ID
}
