package ai.grazie.nlp.langs

import kotlinx.serialization.Serializable

/** A natural language, by its ISO 639-1 code ("en"); written as the plain code. */
@Serializable
@JvmInline
public value class Language(public val iso: String)
