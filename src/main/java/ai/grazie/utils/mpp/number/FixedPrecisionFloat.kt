package ai.grazie.utils.mpp.number

import kotlinx.serialization.Serializable

/**
 * A decimal number with [FRACTION_DIGITS] digits after the point: [integer] and [fraction] (the digits after the
 * point as a whole number) carry the same sign; 1.5 is (1, 500000000000).
 */
@Serializable(with = FixedPrecisionFloatSerializer::class)
data class FixedPrecisionFloat(val integer: Long, val fraction: Long) {
    /** The decimal form; a value whose two parts disagree in sign shows them as they are, "1.-5". */
    override fun toString(): String =
        if (integer != 0L && fraction != 0L && (integer < 0) != (fraction < 0)) "$integer.$fraction" else toFixedString()

    companion object {
        const val FRACTION_DIGITS: Int = 12

        /** Reads "-1.5", "3" or "0.000000000005"; digits past the twelfth after the point are cut off. */
        operator fun invoke(raw: String): FixedPrecisionFloat {
            val text = raw.trim()
            val parts = text.removePrefix("-").split('.', limit = 2)
            val fractionDigits = parts.getOrElse(1) { "" }
            // A minus after the point also makes the number negative: "1.-5" reads as -1.5.
            val sign = if (text.startsWith("-") || fractionDigits.startsWith("-")) -1 else 1
            // An empty integer part, as in ".5", counts as 0; a part that isn't digits throws
            // NumberFormatException.
            val integer = parts[0].ifEmpty { "0" }.toLong()
            // Padding to twelve digits makes "0.5" give 500000000000, not 5.
            val fraction = fractionDigits.removePrefix("-").take(FRACTION_DIGITS).padEnd(FRACTION_DIGITS, '0').toLong()
            return FixedPrecisionFloat(sign * integer, sign * fraction)
        }
    }
}
