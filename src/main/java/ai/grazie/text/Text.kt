package ai.grazie.text

/** A text to analyse. */
class Text(private val content: CharSequence) : CharSequence by content {
    /**
     * Interface delegation doesn't forward toString, so the content's text is returned explicitly.
     */
    override fun toString(): String = content.toString()
}
