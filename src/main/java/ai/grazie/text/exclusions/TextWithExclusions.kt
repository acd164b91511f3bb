package ai.grazie.text.exclusions

/** A text with the parts of it that are left out. */
interface TextWithExclusions {
    /**
     * The text that the exclusions' offsets point into.
     */
    val text: String
    val exclusions: List<Exclusion>
}
