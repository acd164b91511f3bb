package ai.grazie.text

/** Positions [start] up to, not including, [endExclusive] of a text. */
data class TextRange(val start: Int, val endExclusive: Int)
