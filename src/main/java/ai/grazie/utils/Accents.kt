package ai.grazie.utils

import java.text.Normalizer

/**
 * Nonspacing marks, which NFD splits off letters: "ö" becomes "o" plus a combining diaeresis.
 */
private val combiningMarks = Regex("\\p{Mn}+")

/** This string with the accents taken off its letters: "Wörld" gives "World". */
fun String.normalizeAccents(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace(combiningMarks, "")
