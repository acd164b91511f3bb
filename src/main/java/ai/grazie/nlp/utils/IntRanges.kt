package ai.grazie.nlp.utils

/**
 * True when this range lies wholly within other.
 */
fun IntRange.inside(other: IntRange): Boolean = first >= other.first && last <= other.last
