package ai.grazie.nlp.langs

import kotlinx.serialization.Serializable

/** A natural language, with its ISO 639-1 code. */
@Serializable
enum class Language(val iso: String) {
    ENGLISH("en"),
    GERMAN("de"),
    FRENCH("fr"),
    SPANISH("es"),
    RUSSIAN("ru"),
}
