package ai.grazie.nlp.utils

/**
 * True when this range lies wholly within other.
 */
fun IntRange.inside(other: IntRange): Boolean = first >= other.first && last <= other.last

/** True when the two ranges share at least one position. */
infix fun IntRange.intersects(other: IntRange): Boolean = first <= other.last && other.first <= last

/** The position just after the range. */
val IntRange.checkedEndExclusive: Int get() = Math.addExact(last, 1)

/** The position just before the range. */
val IntRange.startExclusive: Int get() = first - 1
