/*
 * Defines languages as plain name values, groups of languages as LanguageSet, and the
 * LanguageProvider interface that maps a path to its language. Because Language is a data class it
 * compares by name, so Language("Python") equals Language.python.
 */
package ai.grazie.code.files.model

data class Language(val name: String) {
    companion object {
        val kotlin = Language("Kotlin")
        val kotlinScript = Language("KotlinScript")
        val java = Language("Java")
        val python = Language("Python")
        val jupyter = Language("Jupyter")
        val javaScript = Language("JavaScript")
        val typeScript = Language("TypeScript")
        val go = Language("Go")
        val HCL = Language("HCL")
        val c = Language("C")
        val CPP = Language("CPP")
        val CSS = Language("CSS")
        val HTML = Language("HTML")
        val unknown = Language("Unknown")

        /**
         * Lists every predefined constant, unknown included; a new constant must be added here
         * too.
         */
        fun registeredLanguages(): Collection<Language> =
            listOf(kotlin, kotlinScript, java, python, jupyter, javaScript, typeScript, go, HCL, c, CPP, CSS, HTML, unknown)
    }
}

/** A group of languages whose files are queried together for context. */
open class LanguageSet(private val languages: Set<Language>) {
    open operator fun contains(language: Language): Boolean = language in languages

    /**
     * Matches any language; the empty set it passes on is never read.
     */
    object Any : LanguageSet(emptySet()) {
        override fun contains(language: Language): Boolean = true
    }

    object Completion {
        object Jet {
            val kotlin = LanguageSet(setOf(Language.kotlin, Language.kotlinScript, Language.java))
            val python = LanguageSet(setOf(Language.python, Language.jupyter))
            val javaScript = LanguageSet(setOf(Language.javaScript, Language.typeScript))
            /**
             * The same instance as javaScript, so both names cover JavaScript and TypeScript
             * files.
             */
            val typeScript = javaScript
            val CPP = LanguageSet(setOf(Language.c, Language.CPP))
            val CSS = LanguageSet(setOf(Language.CSS))
            val HTML = LanguageSet(setOf(Language.HTML))
        }
    }

    companion object {
        fun of(language: Language): LanguageSet = LanguageSet(setOf(language))
    }
}

/**
 * `in Path` lets a provider for a supertype of paths serve where one for a subtype is expected.
 */
interface LanguageProvider<in Path> {
    suspend fun language(path: Path): Language
}
