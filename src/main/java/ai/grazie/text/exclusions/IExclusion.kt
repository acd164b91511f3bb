package ai.grazie.text.exclusions

/** A part of a text left out of the analysis (replaced by a stub), starting at [offset]. */
interface IExclusion {
    val offset: Int
    val isUnknown: Boolean

    /**
     * An exclusion like this one but starting at the given offset.
     */
    fun withOffset(offset: Int): IExclusion
}
