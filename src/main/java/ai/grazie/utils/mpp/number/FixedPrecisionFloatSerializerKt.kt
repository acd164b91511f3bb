/*
 * Builds the text for a FixedPrecisionFloat: an optional minus sign, the absolute integer part, a
 * dot, then the fraction digits.
 */
@file:JvmName("FixedPrecisionFloatSerializerKt")

package ai.grazie.utils.mpp.number

import kotlin.math.abs

internal fun FixedPrecisionFloat.toFixedString(): String {
    val negative = integer < 0 || fraction < 0
    val i = abs(integer)
    val fraction = abs(fraction)
    // Padding to 12 digits and then trimming zeros gives 500000000000 → "5", and 0 → "0".
    val f = fraction.toString().padStart(12, '0').trimEnd { it == '0' }.ifEmpty { "0" }
    return "${if (negative) "-" else ""}$i.$f"
}
